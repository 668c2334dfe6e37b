// Stand-in for the Tuya home SDK: progress and result of a pairing run.
package com.tuya.smart.sdk.api;

import com.tuya.smart.sdk.bean.DeviceBean;

public interface ITuyaSmartActivatorListener {
    void onError(String errorCode, String errorMsg);

    void onActiveSuccess(DeviceBean devResp);

    /** step "device_find" with the devId, then "device_bind_success" with the DeviceBean. */
    void onStep(String step, Object data);
}
