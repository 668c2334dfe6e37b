/*
 * Variant of the KI_V01 thermostat that, apart from its own parceling creator, differs only in
 * program handling. It recognizes program type C alone, reports every other code as
 * PROG_TYPE_NONE, and reports that its programming is not ATP1-like.
 */
package com.zenrodor.smartatiot.tuyadev.thermostat.protocol_ki;

import android.os.Parcel;
import android.os.Parcelable;

import com.zenrodor.smartatiot.tuyadev.thermostat.Thermostat;
import com.tuya.smart.sdk.api.IDevListener;
import com.tuya.smart.sdk.bean.DeviceBean;

public class TH1903PTY_ANWO extends TH1903PTY {

    public static final Parcelable.Creator<Thermostat> CREATOR = new Parcelable.Creator<Thermostat>() {

        public TH1903PTY_ANWO createFromParcel(Parcel source) {
            return new TH1903PTY_ANWO(source);
        }

        public Thermostat[] newArray(int size) {
            return new Thermostat[size];
        }
    };


    protected TH1903PTY_ANWO(Parcel src) {
        super(src);
    }


    public TH1903PTY_ANWO(DeviceBean devBean, IDevListener listener) {
        super(devBean, listener);
    }


    public int getProgType() {
        // With type C a day-program request skips the program-type step and asks for the day at
        // once.
        return PROG_TYPE_C == mDevStatus.progType ? PROG_TYPE_C : PROG_TYPE_NONE;
    }


    @Override
    public boolean isLikeATP1Programming() {
        return false;
    }
}
