// Stand-in for the Tuya home SDK: firmware upgrade of one device of the in-memory cloud. startOta
// upgrades the first entry with an upgrade available: onStatusChanged, onProgress 10..100 every
// 200 ms, then onSuccess, and the entry's current version becomes the new one.
package com.tuya.smart.home.sdk;

import com.tuya.smart.android.device.bean.UpgradeInfoBean;
import com.tuya.smart.sdk.api.IGetOtaInfoCallback;
import com.tuya.smart.sdk.api.IOtaListener;
import com.tuya.smart.sdk.api.ITuyaOta;

import java.util.ArrayList;
import java.util.List;

/**
 * Simulates a firmware upgrade of one cloud device on the cloud's handler. startOta cancels any
 * earlier run and picks the first entry with status 1. It then posts ten progress steps at
 * p/10×200 ms, so 10% arrives at 200 ms and 100% at 2000 ms, followed by success at 2200 ms. Every
 * posted task is tracked in pending, so onDestroy can cancel it and put an unfinished entry back
 * to status 1. The real SDK reports the device's own progress; here a timer supplies it.
 */
final class TuyaOtaHandle implements ITuyaOta {
    static final int STATUS_UPGRADING = 2;
    static final int STEP_MS = 200;

    private final String devId;
    private IOtaListener listener;
    private TuyaCloud cloud;
    private final List<Runnable> pending = new ArrayList<>();
    private UpgradeInfoBean running;

    TuyaOtaHandle(String devId) {
        this.devId = devId;
    }

    @Override
    public void getOtaInfo(final IGetOtaInfoCallback callback) {
        final TuyaCloud c = TuyaCloud.get();
        c.post(() -> {
            TuyaCloud.Device d = c.devices.get(devId);
            if (d == null) {
                callback.onFailure("DEVICE_NOT_FOUND", "The device does not exist");
                return;
            }
            List<UpgradeInfoBean> list = new ArrayList<>();
            for (UpgradeInfoBean u : d.ota) list.add(u.copy());
            callback.onSuccess(list);
        });
    }

    @Override
    public void setOtaListener(IOtaListener listener) {
        this.listener = listener;
    }

    @Override
    public void startOta() {
        onDestroyPending();
        cloud = TuyaCloud.get();
        schedule(0, () -> {
            TuyaCloud.Device d = cloud.devices.get(devId);
            UpgradeInfoBean u = null;
            for (int i = 0; d != null && i < d.ota.size() && u == null; i++) {
                if (d.ota.get(i).getUpgradeStatus() == 1) u = d.ota.get(i);
            }
            IOtaListener l = listener;
            if (u == null || !d.bean.getIsOnline()) {
                if (l != null) l.onFailure(9, u == null ? "NO_UPGRADE" : "DEVICE_OFFLINE",
                        u == null ? "No firmware upgrade is available" : "The device is offline");
                return;
            }
            final UpgradeInfoBean up = u;
            final int type = up.getType();
            running = up;
            up.setUpgradeStatus(STATUS_UPGRADING);
            if (l != null) l.onStatusChanged(STATUS_UPGRADING, type);
            for (int p = 10; p <= 100; p += 10) {
                final int progress = p;
                schedule(p / 10 * STEP_MS, () -> {
                    if (listener != null) listener.onProgress(type, progress);
                });
            }
            schedule(11 * STEP_MS, () -> {
                up.setCurrentVersion(up.getVersion());
                up.setUpgradeStatus(0);
                running = null;
                pending.clear();
                if (listener != null) listener.onSuccess(type);
            });
        });
    }

    private void schedule(long delayMs, final Runnable r) {
        Runnable w = new Runnable() {
            @Override
            public void run() {
                pending.remove(this);
                r.run();
            }
        };
        pending.add(w);
        cloud.handler.postDelayed(w, delayMs);
    }

    private void onDestroyPending() {
        if (cloud != null) for (Runnable r : pending) cloud.handler.removeCallbacks(r);
        pending.clear();
        if (running != null && running.getUpgradeStatus() == STATUS_UPGRADING) running.setUpgradeStatus(1);
        running = null;
    }

    /** Stops an upgrade in progress (the entry keeps its old version) and drops the listener. */
    @Override
    public void onDestroy() {
        onDestroyPending();
        listener = null;
    }
}
