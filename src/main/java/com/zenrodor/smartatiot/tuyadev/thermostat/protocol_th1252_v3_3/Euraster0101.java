/*
 * Extends the inherited thermostat with a product type, a temperature calibration scale and a
 * vacation setting, all carried across Parcel round trips. It also supplies vacation limits and
 * adjustment steps that depend on the temperature unit. The Parcel constructor reads its three
 * fields after the parent's, in the same order writeToParcel writes them, so both sides must
 * change together. Vacation settings are published only when the Vacation object reports itself
 * available.
 */
package com.zenrodor.smartatiot.tuyadev.thermostat.protocol_th1252_v3_3;

import android.os.Parcel;
import android.os.Parcelable;
import android.util.Log;

import com.zenrodor.smartatiot.tuyadev.thermostat.Protocol;
import com.zenrodor.smartatiot.tuyadev.thermostat.Thermostat;
import com.zenrodor.smartatiot.tuyadev.thermostat.Vacation;
import com.tuya.smart.sdk.api.IDevListener;
import com.tuya.smart.sdk.bean.DeviceBean;

public class Euraster0101 extends TH1510TY {

	protected Euraster0101(Parcel src) {
		super(src);
		// These reads must follow super(src) and mirror the order in writeToParcel; otherwise
		// values land in the wrong fields.
		mProductType = src.readInt();
		mTempCalScale = src.readInt();
		mVacation = (Vacation) src.readSerializable();
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		super.writeToParcel(dest, flags);
		dest.writeInt(mProductType);
		dest.writeInt(mTempCalScale);
		dest.writeSerializable(mVacation);
	}

	@Override
	public void copyParcelData(Thermostat data) {
		super.copyParcelData(data);
		// The argument must be a Euraster0101 or a subclass, or the cast throws
		// ClassCastException. Only the two ints are copied here; mVacation is left as it was.
		Euraster0101 th = (Euraster0101) data;
		mProductType  = th.mProductType;
		mTempCalScale = th.mTempCalScale;
	}

	public static final Parcelable.Creator<Thermostat> CREATOR =
			new Parcelable.Creator<Thermostat>() {
				public Euraster0101 createFromParcel(Parcel src) {
					return new Euraster0101(src);
				}

				public Thermostat[] newArray(int size) {
					return new Thermostat[size];
				}
			};

	public Euraster0101(DeviceBean devBean, IDevListener listener) {
		super(devBean, listener);
		// Gives each newly built device a non-null Vacation from the start.
		mVacation = new Vacation();
	}

	@Override
	public boolean isCelsiusOnly() {
		return false;
	}

	/*
	 *   precision   =	5 for C and 1 for F
	 *   step      	 =  2 for C and 10 for F
	 */
	@Override
	public int getTempAdjDivider() {return isCelsius()?TEMP_C_ADJ_DIVIDER:TEMP_F_ADJ_DIVIDER;}

	/**
	 * Celsius uses a span of 2, while the Fahrenheit span comes from an inherited constant.
	 */
	@Override
	public int getTempAdjSpan() {return isCelsius()?TEMP_C_ADJ_SPAN:TEMP_F_ADJ_SPAN;}

	static final private String TAG = "Euraster0101";
	/**
	 * These are the vacation limits for each unit. getVacationMinTemp and getVacationMaxTemp pick
	 * the right pair using isCelsius.
	 */
	protected static final int MIN_VACA_TEMP_C = 50;
	protected static final int MAX_VACA_TEMP_C = 350;
	protected static final int MIN_VACA_TEMP_F = 410;
	protected static final int MAX_VACA_TEMP_F = 950;
	protected static final int TEMP_C_ADJ_DIVIDER 	= 5;
	protected static final int TEMP_C_ADJ_SPAN 		= 2;

	@Override
	public boolean isVacationTempAdjustable() { 
		return true;
	}

	@Override
	public int getVacationMinTemp() {
		return isCelsius()?MIN_VACA_TEMP_C:MIN_VACA_TEMP_F;
	}

	@Override
	public int getVacationMaxTemp() {
		return isCelsius()?MAX_VACA_TEMP_C:MAX_VACA_TEMP_F;
	}

	@Override
	public void publishSetVacation(Vacation vacation) {
		// An unavailable vacation sends nothing and logs nothing.
		if (vacation.isAvailable()) {
			// The vacation is encoded with the TH1252_V3_3_1 variant and cast to String, so
			// getPublishData must return a String for that protocol.
			String dataStr = (String) vacation.getPublishData(Protocol.TH1252_V3_3_1);
			Log.i(TAG, "Vacation= " + dataStr);
			publish(DPID_SET_VACATION, dataStr);
		}
	}
	
}
