package com.zenrodor.smartatiot;

import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;

import com.tuya.smart.android.user.api.ILoginCallback;
import com.tuya.smart.android.user.bean.User;
import com.zenrodor.smartatiot.service.GeolocationService;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

import java.util.List;
import java.util.function.BooleanSupplier;

/** Shared steps of the tests: the seeded account, logging in, the device list. */
public final class TestSupport {
    public static final String COUNTRY_CODE = "1";
    public static final String ACCOUNT = "demo@example.com";
    public static final String PASSWORD = "Demo1234";

    private TestSupport() {
    }

    /** Runs what the stand-in cloud and the app posted to the main looper. */
    public static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Runs the main looper until the condition holds (work on plain threads included), for 5 s at most. */
    public static void waitFor(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 100 && !condition.getAsBoolean(); i++) {
            Thread.sleep(50);
            idle();
        }
    }

    /** Logs in through the app's own Utils.login; returns whether it succeeded. */
    public static boolean login(String account, String password) {
        final boolean[] ok = new boolean[1];
        Utils.login(RuntimeEnvironment.getApplication(), COUNTRY_CODE, account, password, new ILoginCallback() {
            @Override
            public void onSuccess(User user) {
                ok[0] = true;
            }

            @Override
            public void onError(String code, String error) {
            }
        });
        idle();
        return ok[0];
    }

    /**
     * Robolectric binds no service by itself: hand bindService a real GeolocationService, as
     * Android does. Returns that service.
     */
    public static GeolocationService provideGeolocationService() {
        GeolocationService service = Robolectric.setupService(GeolocationService.class);
        shadowOf(RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindService(
                new ComponentName(RuntimeEnvironment.getApplication(), GeolocationService.class),
                service.onBind(new Intent()));
        return service;
    }

    /** Logs in with the seeded account and opens the device list, its home read. */
    public static DeviceListActivity openDeviceList() {
        login(ACCOUNT, PASSWORD);
        provideGeolocationService();
        DeviceListActivity activity = Robolectric.buildActivity(DeviceListActivity.class).setup().get();
        idle();
        return activity;
    }

    /** The last verification code the stand-in cloud sent (it logs it). */
    public static String lastVerificationCode() {
        List<ShadowLog.LogItem> logs = ShadowLog.getLogsForTag("TuyaHomeSdk");
        String msg = logs.get(logs.size() - 1).msg;
        return msg.substring(msg.length() - 6);
    }
}
