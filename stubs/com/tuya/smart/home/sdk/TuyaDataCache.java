// Stand-in for the Tuya home SDK: the local device cache, filled by a home's detail (and pairing).
package com.tuya.smart.home.sdk;

import com.tuya.smart.sdk.bean.DeviceBean;

public final class TuyaDataCache {
    TuyaDataCache() {
    }

    /** The bean the cloud keeps for that device, or null when not loaded (or unknown). */
    public DeviceBean getDeviceBean(String devId) {
        return devId == null ? null : TuyaCloud.get().cache.get(devId);
    }
}
