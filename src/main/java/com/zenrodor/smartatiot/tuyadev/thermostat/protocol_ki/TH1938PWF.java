/*
 * Behaves exactly as TH1903PTY; it only supplies its own Parcelable creator and constructors, so
 * the concrete type survives parceling.
 */
package com.zenrodor.smartatiot.tuyadev.thermostat.protocol_ki;

import android.os.Parcel;
import android.os.Parcelable;

import com.zenrodor.smartatiot.tuyadev.thermostat.Thermostat;
import com.tuya.smart.sdk.api.IDevListener;
import com.tuya.smart.sdk.bean.DeviceBean;

public class TH1938PWF extends TH1903PTY {

    /**
     * Unparceling through this creator rebuilds a TH1938PWF, whose Parcel constructor reads the
     * parent's fields in the parent's order.
     */
    public static final Parcelable.Creator<Thermostat> CREATOR = new Parcelable.Creator<Thermostat>() {
        @Override
        public TH1938PWF createFromParcel(Parcel src) {
            return new TH1938PWF(src);
        }

        @Override
        public Thermostat[] newArray(int i) {
            return new Thermostat[i];
        }
    };

    protected TH1938PWF(Parcel src) {
        super(src);
    }


    public TH1938PWF(DeviceBean devBean, IDevListener listener) {
        super(devBean, listener);
    }
}
