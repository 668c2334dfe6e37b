// Stand-in for the Tuya home SDK: sharing devices between accounts of the in-memory cloud.
package com.tuya.smart.home.sdk;

import com.tuya.smart.home.sdk.api.ITuyaHomeDeviceShare;
import com.tuya.smart.home.sdk.bean.SharedUserInfoBean;
import com.tuya.smart.home.sdk.callback.ITuyaResultCallback;
import com.tuya.smart.sdk.api.IResultCallback;

import java.util.ArrayList;
import java.util.List;

/**
 * Keeps shares in the in-memory cloud as account keys in each device's sharedWith list. Every
 * listed device is checked to be in both the given home and the user's home before any share is
 * added, and a key that is already present is not added again. The owner removes a share by member
 * id; the receiver removes it by their own key, which also drops the device from the data cache.
 */
final class TuyaShareService implements ITuyaHomeDeviceShare {
    @Override
    public void addShareWithHomeId(final long homeId, final String countryCode, final String userAccount,
                                   final List<String> devIds, final ITuyaResultCallback<SharedUserInfoBean> cb) {
        final TuyaCloud c = TuyaCloud.get();
        c.post(() -> {
            TuyaCloud.Account a = c.accounts.get(TuyaCloud.key(countryCode, userAccount));
            if (c.user == null) {
                cb.onError("NOT_LOGGED_IN", "Please log in first");
                return;
            } else if (a == null) {
                cb.onError("ACCOUNT_NOT_FOUND", "The account does not exist");
                return;
            } else if (a == c.user) {
                cb.onError("SHARE_WITH_SELF", "You cannot share a device with your own account");
                return;
            }
            List<TuyaCloud.Device> list = new ArrayList<>();
            for (String devId : devIds == null ? new ArrayList<String>() : devIds) {
                TuyaCloud.Device d = c.devices.get(devId);
                if (d == null || d.homeId != homeId || d.homeId != c.user.homeId) {
                    cb.onError("DEVICE_NOT_FOUND", "The device " + devId + " is not in your home");
                    return;
                }
                list.add(d);
            }
            for (TuyaCloud.Device d : list) if (!d.sharedWith.contains(a.key)) d.sharedWith.add(a.key);
            cb.onSuccess(a.toShareInfo());
        });
    }

    @Override
    public void queryDevShareUserList(final String devId, final ITuyaResultCallback<List<SharedUserInfoBean>> cb) {
        final TuyaCloud c = TuyaCloud.get();
        c.post(() -> {
            TuyaCloud.Device d = c.devices.get(devId);
            if (d == null) {
                cb.onError("DEVICE_NOT_FOUND", "The device does not exist");
                return;
            }
            List<SharedUserInfoBean> list = new ArrayList<>();
            for (String key : d.sharedWith) {
                TuyaCloud.Account a = c.accounts.get(key);
                if (a != null) list.add(a.toShareInfo());
            }
            cb.onSuccess(list);
        });
    }

    @Override
    public void disableDevShare(final String devId, final long memberId, final IResultCallback cb) {
        final TuyaCloud c = TuyaCloud.get();
        c.post(() -> {
            TuyaCloud.Device d = c.devices.get(devId);
            TuyaCloud.Account a = c.findByMemberId(memberId);
            if (d == null) {
                cb.onError("DEVICE_NOT_FOUND", "The device does not exist");
            } else if (a == null || !d.sharedWith.remove(a.key)) {
                cb.onError("SHARE_NOT_FOUND", "The device is not shared with this account");
            } else {
                cb.onSuccess();
            }
        });
    }

    /** The logged-in user drops a device shared with them (it leaves their data cache). */
    @Override
    public void removeReceivedDevShare(final String devId, final IResultCallback cb) {
        final TuyaCloud c = TuyaCloud.get();
        c.post(() -> {
            TuyaCloud.Device d = c.devices.get(devId);
            if (c.user == null) {
                cb.onError("NOT_LOGGED_IN", "Please log in first");
            } else if (d == null || !d.sharedWith.remove(c.user.key)) {
                cb.onError("SHARE_NOT_FOUND", "This device is not shared with you");
            } else {
                c.cache.remove(devId);
                cb.onSuccess();
            }
        });
    }
}
