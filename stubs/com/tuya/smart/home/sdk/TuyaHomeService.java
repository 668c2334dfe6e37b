// Stand-in for the Tuya home SDK: the homes of the logged-in account in the in-memory cloud (the
// home list, and a home's detail with its own and shared devices, which fills the data cache).
package com.tuya.smart.home.sdk;

import com.tuya.smart.home.sdk.api.ITuyaHome;
import com.tuya.smart.home.sdk.api.ITuyaHomeManager;
import com.tuya.smart.home.sdk.bean.HomeBean;
import com.tuya.smart.home.sdk.callback.ITuyaGetHomeListCallback;
import com.tuya.smart.home.sdk.callback.ITuyaHomeResultCallback;

import java.util.ArrayList;
import java.util.List;

final class TuyaHomeService implements ITuyaHomeManager, ITuyaHome {
    private final long homeId; // 0 for the home manager

    TuyaHomeService(long homeId) {
        this.homeId = homeId;
    }

    @Override
    public void queryHomeList(final ITuyaGetHomeListCallback cb) {
        final TuyaCloud c = TuyaCloud.get();
        c.post(() -> {
            if (c.user == null) {
                cb.onError("NOT_LOGGED_IN", "Please log in first");
                return;
            }
            List<HomeBean> homes = new ArrayList<>();
            if (c.homes.containsKey(c.user.homeId)) homes.add(c.homeBean(c.user.homeId));
            cb.onSuccess(homes);
        });
    }

    @Override
    public void getHomeDetail(final ITuyaHomeResultCallback cb) {
        final TuyaCloud c = TuyaCloud.get();
        c.post(() -> {
            if (c.user == null) {
                cb.onError("NOT_LOGGED_IN", "Please log in first");
            } else if (homeId != c.user.homeId || !c.homes.containsKey(homeId)) {
                cb.onError("HOME_NOT_FOUND", "The home does not exist");
            } else {
                cb.onSuccess(c.homeBean(homeId));
            }
        });
    }
}
