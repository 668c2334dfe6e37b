/*
 * Adds humidity and indoor-air readings to the inherited thermostat by reusing two device status
 * fields: floorLimit carries humidity and floorTemp carries the air-quality value. The air-quality
 * value is capped at getIaqMaxValue. Level, progress and max progress all derive from that value,
 * so a subclass that overrides the max changes every one of them.
 */
package com.zenrodor.smartatiot.tuyadev.thermostat.protocol_ki;

import android.os.Parcel;
import android.os.Parcelable;

import com.zenrodor.smartatiot.tuyadev.thermostat.Humidity;
import com.zenrodor.smartatiot.tuyadev.thermostat.IAQ;
import com.zenrodor.smartatiot.tuyadev.thermostat.Thermostat;
import com.tuya.smart.sdk.api.IDevListener;
import com.tuya.smart.sdk.bean.DeviceBean;

public class TH2168 extends TH1903PTY_ANWO implements Humidity, IAQ {

	protected TH2168(Parcel src) {
		super(src);
	}

	public static final Parcelable.Creator<Thermostat> CREATOR =
			new Parcelable.Creator<Thermostat>() {
				public TH2168 createFromParcel(Parcel src) {
					return new TH2168(src);
				}

				public Thermostat[] newArray(int size) {
					return new Thermostat[size];
				}
			};

	public TH2168(DeviceBean devBean, IDevListener listener) {
		super(devBean, listener);
	}

	@Override
	public boolean isLikeATP1Programming() {
		return false;
	}

	@Override
	public boolean isOtaSupported() {
		return true;
	}

	@Override
	public boolean isProvideManualEndTime() {
		return true;
	}

	@Override
	public boolean isGeolocationSupported() {
		return false;
	}

	@Override
	public int getHumidity() {
		// Integer division drops the remainder, so a status value of 456 gives 45.
		return mDevStatus.floorLimit / 10;
	}

	@Override
	public int getIaqValue() {
		int co2Value = mDevStatus.floorTemp;
		// Only an upper cap is applied here, so negative readings pass through unchanged.
		if (co2Value > getIaqMaxValue()) {
			co2Value = getIaqMaxValue();
		}
		return co2Value;
	}

	@Override
	public int getIaqLevel() {
		int co2Value = getIaqValue();
		// Four equal 125-wide bands cover 0–500; a value of 300, for example, lands in level 2.
		if (co2Value < 125) {
			return 0;
		} else if (co2Value < 250) {
			return 1;
		} else if (co2Value < 375) {
			return 2;
		}
		return 3;
	}

	@Override
	public int getIaqMaxValue() {
		return 500;
	}

	@Override
	public int getIaqMinValue() {
		return 0;
	}

	@Override
	public int getProgress() {
		// Progress is the value itself, so it runs from 0 up to the 500 max.
		return getIaqValue();
	}

	@Override
	public int getMaxProgress() {
		return getIaqMaxValue();
	}

}
