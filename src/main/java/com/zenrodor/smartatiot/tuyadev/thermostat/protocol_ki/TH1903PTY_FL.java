/*
 * Extends the base thermostat with separate heat and cool activity flags, heat and cool limits and
 * a floor-temperature display, plus fan and system-mode commands published on DP 110 and DP 111.
 * All state is read from the same status and product objects that the parent fills from reports,
 * and the two commands only publish, changing nothing locally.
 */
package com.zenrodor.smartatiot.tuyadev.thermostat.protocol_ki;

import android.os.Parcel;
import android.os.Parcelable;

import com.zenrodor.smartatiot.tuyadev.thermostat.Thermostat;
import com.tuya.smart.sdk.api.IDevListener;
import com.tuya.smart.sdk.bean.DeviceBean;

/**
 * Variant with heat & cool limits, system mode and fan mode control
 */
public class TH1903PTY_FL extends TH1903PTY {
    private static final String TAG = "TH1903PTY_FL";

    public static final String DPID_SET_FAN = "110";
    public static final String DPID_SET_SYSTEM = "111";


    public static final Parcelable.Creator<Thermostat> CREATOR = new Parcelable.Creator<Thermostat>() {

        public TH1903PTY_FL createFromParcel(Parcel source) {
            return new TH1903PTY_FL(source);
        }

        public Thermostat[] newArray(int size) {
            return new Thermostat[size];
        }
    };


    protected TH1903PTY_FL(Parcel src) {
        super(src);
    }


    public TH1903PTY_FL(DeviceBean devBean, IDevListener listener) {
        super(devBean, listener);
    }


    public boolean isHeatOn() {
        // Reports heat alone, whereas the parent's version reads the combined heat-or-cool flag.
        return mDevStatus.isHeatOn();
    }


    public boolean isCoolOn() {
        return mDevStatus.isCoolOn();
    }


    public boolean isRoomOnly() {
        return mProdInfo.isRoomOnly();
    }


    public CharSequence getFormattedCurrTemp() {
        // On floor-only products the displayed current temperature is the floor sensor's reading.
        if (mProdInfo.roomFloorMode() == ProductInfo.FLOOR_ONLY)
            return getFormattedFloorTemp();
        else
            return super.getFormattedCurrTemp();
    }


    public CharSequence getFormattedFloorTemp() {
        return Thermostat.getFormattedTemp(mDevStatus.floorTemp, isCelsius());
    }


    public int getMaxHeatTemp() {
        return mDevStatus.heatLimit;
    }


    public int getMinCoolTemp() {
        return mDevStatus.coolLimit;
    }


    public boolean withHeatAndCool() {
        return mDevStatus.withHeatAndCool();
    }


    public void publishSetSystemMode(String systemMode) {
        String strValue = "";
        // Modes go out as two digits, from 00 for heat to 03 for vent; any other string returns
        // without publishing.
        switch (systemMode) {
            case "heat":
                strValue = "00";
                break;
            case "cool":
                strValue = "01";
                break;
            case "auto":
                strValue = "02";
                break;
            case "vent":
                strValue = "03";
                break;
            default:
                return;
        }

        publish(DPID_SET_SYSTEM, strValue);
    }


    public void publishSetFanMode(String pwr, String speed) {
        String strPwr = "";
        // Sends the power digit followed by the speed digit, so on with high gives "23" and auto
        // with smart gives "10"; an unknown value in either argument publishes nothing.
        switch (pwr) {
            case "auto":
                strPwr = "1";
                break;
            case "on":
                strPwr = "2";
                break;
            case "off":
                strPwr = "0";
                break;
            default:
                return;
        }

        String strSpeed = "";
        switch (speed) {
            case "smart":
                strSpeed = "0";
                break;
            case "high":
                strSpeed = "3";
                break;
            case "medium":
                strSpeed = "2";
                break;
            case "low":
                strSpeed = "1";
                break;
            default:
                return;
        }

        publish(DPID_SET_FAN, strPwr + strSpeed);
    }
}
