/*
 * A thermostat model that adds nothing to TH1510TY: construction and parcel writing defer to it,
 * and it has its own CREATOR so that unparcelling gives back a TH1510VTY.
 */
package com.zenrodor.smartatiot.tuyadev.thermostat.protocol_th1252_v3_3;

import android.os.Parcel;
import android.os.Parcelable;

import com.zenrodor.smartatiot.tuyadev.thermostat.Thermostat;
import com.tuya.smart.sdk.api.IDevListener;
import com.tuya.smart.sdk.bean.DeviceBean;

public class TH1510VTY extends TH1510TY {

	protected TH1510VTY(Parcel src) {
		super(src);
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		super.writeToParcel(dest, flags);
	}

	/**
	 * The creator is typed on Thermostat, so arrays made from it are Thermostat arrays.
	 */
	public static final Parcelable.Creator<Thermostat> CREATOR =
			new Parcelable.Creator<Thermostat>() {
				public TH1510VTY createFromParcel(Parcel src) {
					return new TH1510VTY(src);
				}

				public Thermostat[] newArray(int size) {
					return new Thermostat[size];
				}
			};

	public TH1510VTY(DeviceBean devBean, IDevListener listener) {
		super(devBean, listener);
	}
}
