/*
 * Adds nothing beyond its own Parcelable creator and constructors, so it behaves exactly as
 * TH1903PTY_FL, including the fan and system-mode commands.
 */
package com.zenrodor.smartatiot.tuyadev.thermostat.protocol_ki;

import android.os.Parcel;
import android.os.Parcelable;

import com.zenrodor.smartatiot.tuyadev.thermostat.Thermostat;
import com.tuya.smart.sdk.api.IDevListener;
import com.tuya.smart.sdk.bean.DeviceBean;

/**
 * Fan coil variant
 */
public class TH1903PTY_FC extends TH1903PTY_FL {

    /**
     * Having its own CREATOR makes unparceling rebuild a TH1903PTY_FC instead of the parent type.
     */
    public static final Parcelable.Creator<Thermostat> CREATOR = new Parcelable.Creator<Thermostat>() {
        @Override
        public TH1903PTY_FC createFromParcel(Parcel src) {
            return new TH1903PTY_FC(src);
        }

        @Override
        public Thermostat[] newArray(int i) {
            return new Thermostat[i];
        }
    };

    protected TH1903PTY_FC(Parcel src) {
        super(src);
    }

    public TH1903PTY_FC(DeviceBean devBean, IDevListener listener) {
        super(devBean, listener);
    }
}
