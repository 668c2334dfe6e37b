// Stand-in for the Tuya home SDK: the homes of the logged-in account.
package com.tuya.smart.home.sdk.api;

import com.tuya.smart.home.sdk.callback.ITuyaGetHomeListCallback;

public interface ITuyaHomeManager {
    void queryHomeList(ITuyaGetHomeListCallback callback);
}
