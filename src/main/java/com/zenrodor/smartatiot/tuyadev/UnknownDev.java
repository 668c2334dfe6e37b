/*
 * Catches every product ID that create does not list; it keeps the SDK handle and listener but
 * ignores all reported dps.
 */
package com.zenrodor.smartatiot.tuyadev;

import com.tuya.smart.sdk.api.IDevListener;
import com.tuya.smart.sdk.bean.DeviceBean;

import org.json.JSONObject;

/**
 * 用来表示未捕获的产品ID列表中的设备
 */
public class UnknownDev extends TuyaDev {
    protected UnknownDev(DeviceBean devBean, IDevListener listener) {
        super(devBean, listener);
    }

    @Override
    protected void parseDps(JSONObject dps) {

    }
}
