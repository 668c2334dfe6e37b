// Stand-in for the Tuya home SDK: pairing in the in-memory cloud. A token is remembered with its
// home; an activator's start() binds the first device waiting to be paired into that home.
package com.tuya.smart.home.sdk;

import com.tuya.smart.home.sdk.builder.ActivatorBuilder;
import com.tuya.smart.sdk.api.ITuyaActivator;
import com.tuya.smart.sdk.api.ITuyaActivatorGetToken;
import com.tuya.smart.sdk.api.ITuyaSmartActivatorListener;

import java.util.ArrayList;
import java.util.List;

public final class TuyaActivatorService {
    TuyaActivatorService() {
    }

    public void getActivatorToken(final long homeId, final ITuyaActivatorGetToken cb) {
        final TuyaCloud c = TuyaCloud.get();
        c.post(() -> {
            if (c.user == null) {
                cb.onFailure("NOT_LOGGED_IN", "Please log in first");
            } else if (homeId != c.user.homeId || !c.homes.containsKey(homeId)) {
                cb.onFailure("HOME_NOT_FOUND", "The home does not exist");
            } else {
                String token = String.format("tk%08x", c.random.nextInt());
                c.tokens.put(token, homeId);
                cb.onSuccess(token);
            }
        });
    }

    /** Pairing through the device hotspot (AP). */
    public ITuyaActivator newActivator(ActivatorBuilder builder) {
        return new Activator(builder);
    }

    /** EZ pairing. */
    public ITuyaActivator newMultiActivator(ActivatorBuilder builder) {
        // Same activator as newActivator here; the real SDK uses a different pairing mode.
        return new Activator(builder);
    }

    private static final class Activator implements ITuyaActivator {
        private final ActivatorBuilder builder;
        private final List<Runnable> pending = new ArrayList<>();
        private TuyaCloud cloud;

        Activator(ActivatorBuilder builder) {
            this.builder = builder;
        }

        /**
         * Only the builder's token and listener are read; the real SDK sends the Wi-Fi credentials
         * to the device and waits up to the builder's timeout, while this binds the first waiting
         * device, or fails, on the next main-looper turn.
         */
        @Override
        public void start() {
            final TuyaCloud c = cloud = TuyaCloud.get();
            Runnable r = new Runnable() {
                @Override
                public void run() {
                    pending.remove(this);
                    ITuyaSmartActivatorListener l = builder.getListener();
                    Long homeId = builder.getToken() == null ? null : c.tokens.get(builder.getToken());
                    if (homeId == null || !c.homes.containsKey(homeId)) {
                        if (l != null) l.onError("TOKEN_INVALID", "The pairing token is not valid");
                        return;
                    }
                    if (c.waiting.isEmpty()) {
                        if (l != null) l.onError("DEVICE_NOT_FOUND", "No device waiting to be paired was found");
                        return;
                    }
                    TuyaCloud.Device d = c.waiting.remove(0);
                    d.homeId = homeId;
                    d.bean.isShare = false;
                    c.devices.put(d.bean.devId, d);
                    c.cache.put(d.bean.devId, d.bean);
                    if (l != null) {
                        l.onStep("device_find", d.bean.devId);
                        l.onStep("device_bind_success", d.bean);
                        l.onActiveSuccess(d.bean);
                    }
                }
            };
            pending.add(r);
            c.post(r);
        }

        @Override
        public void stop() {
            if (cloud != null) for (Runnable r : pending) cloud.handler.removeCallbacks(r);
            pending.clear();
        }

        @Override
        public void onDestroy() {
            stop();
        }
    }
}
