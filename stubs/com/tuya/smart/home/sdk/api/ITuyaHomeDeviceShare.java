// Stand-in for the Tuya home SDK: sharing devices between accounts.
package com.tuya.smart.home.sdk.api;

import com.tuya.smart.home.sdk.bean.SharedUserInfoBean;
import com.tuya.smart.home.sdk.callback.ITuyaResultCallback;
import com.tuya.smart.sdk.api.IResultCallback;

import java.util.List;

public interface ITuyaHomeDeviceShare {
    void addShareWithHomeId(long homeId, String countryCode, String userAccount, List<String> devIds,
                            ITuyaResultCallback<SharedUserInfoBean> callback);

    void queryDevShareUserList(String devId, ITuyaResultCallback<List<SharedUserInfoBean>> callback);

    void disableDevShare(String devId, long memberId, IResultCallback callback);

    /** The logged-in user drops a device that was shared with them. */
    void removeReceivedDevShare(String devId, IResultCallback callback);
}
