/*
 * Thermostat model that inherits all TH1903PTY_ANWO behaviour and changes only its capability
 * answers. OTA and manual end time are reported as supported, while ATP1-like programming and
 * geolocation are reported as unsupported.
 */
package com.zenrodor.smartatiot.tuyadev.thermostat.protocol_ki;

import android.os.Parcel;
import android.os.Parcelable;

import com.zenrodor.smartatiot.tuyadev.thermostat.Thermostat;
import com.tuya.smart.sdk.api.IDevListener;
import com.tuya.smart.sdk.bean.DeviceBean;

public class TH15102_ANWO extends TH1903PTY_ANWO {
    /**
     * Android's Parcel mechanism finds this static field by its name and uses it to rebuild
     * instances through the Parcel constructor.
     */
    public static final Parcelable.Creator<Thermostat> CREATOR = new Parcelable.Creator<Thermostat>() {
        public TH15102_ANWO createFromParcel(Parcel src) {
            return new TH15102_ANWO(src);
        }
        // Typed as Thermostat so that the arrays match the Creator's declared type.
        public Thermostat[] newArray(int size) {
            return new Thermostat[size];
        }
    };

    protected TH15102_ANWO(Parcel src) {
        super(src);
    }

    public TH15102_ANWO(DeviceBean devBean, IDevListener listener) {
        super(devBean, listener);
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
    public boolean isLikeATP1Programming() {
        return false;
    }

    @Override
    public boolean isGeolocationSupported() {
        return false;
    }
}
