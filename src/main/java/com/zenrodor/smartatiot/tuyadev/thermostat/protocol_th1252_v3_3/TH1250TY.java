/*
 * A thermostat model that reports the TH1252_V3_3 protocol and turns off vacation temperature
 * adjustment. It logs each incoming DP map under the shared Thermostat tag before the parent
 * parses it. It adds no state of its own, so its Parcel handling is entirely the parent's.
 */
package com.zenrodor.smartatiot.tuyadev.thermostat.protocol_th1252_v3_3;

import android.os.Parcel;
import android.os.Parcelable;
import android.util.Log;

import com.zenrodor.smartatiot.tuyadev.thermostat.Protocol;
import com.zenrodor.smartatiot.tuyadev.thermostat.Thermostat;
import com.tuya.smart.sdk.api.IDevListener;
import com.tuya.smart.sdk.bean.DeviceBean;

import org.json.JSONObject;

public class TH1250TY extends TH1510TY {

	protected TH1250TY(Parcel src) {
		super(src);
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		super.writeToParcel(dest, flags);
	}

	public static final Parcelable.Creator<Thermostat> CREATOR =
			new Parcelable.Creator<Thermostat>() {
				public TH1250TY createFromParcel(Parcel src) {
					return new TH1250TY(src);
				}

				public Thermostat[] newArray(int size) {
					return new Thermostat[size];
				}
			};

	public TH1250TY(DeviceBean devBean, IDevListener listener) {
		super(devBean, listener);
	}

	@Override
	public void parseDps(JSONObject jsonObj) {
		// getClass returns the runtime subclass, so any subclass that keeps this method logs under
		// its own name.
		Log.d(Thermostat.TAG, getClass().getSimpleName() + ", dps=" + jsonObj.toString());
		super.parseDps(jsonObj);
	}

	@Override
	public String getProtocol(){
		return  Protocol.TH1252_V3_3;
	}

	@Override
	public boolean isVacationTempAdjustable() {
		return false;
	}
}
