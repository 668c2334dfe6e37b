// Stand-in for the Tuya home SDK: its entry point, over a small in-memory cloud (see TuyaCloud).
// State lives with the Application given to init(): a different Application loads the seed again.
package com.tuya.smart.home.sdk;

import android.app.Application;

import com.tuya.smart.home.sdk.api.ITuyaHome;
import com.tuya.smart.home.sdk.api.ITuyaHomeDeviceShare;
import com.tuya.smart.home.sdk.api.ITuyaHomeManager;
import com.tuya.smart.sdk.api.INeedLoginListener;
import com.tuya.smart.sdk.api.ITuyaDevice;
import com.tuya.smart.sdk.api.ITuyaOta;
import com.tuya.smart.sdk.api.ITuyaUser;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public final class TuyaHomeSdk {
    private static final TuyaUserService USER = new TuyaUserService();
    private static final TuyaDataCache DATA = new TuyaDataCache();
    private static final TuyaActivatorService ACTIVATOR = new TuyaActivatorService();
    private static final TuyaMessageService MESSAGE = new TuyaMessageService();
    private static final TuyaShareService SHARE = new TuyaShareService();
    private static final TuyaHomeService HOME_MANAGER = new TuyaHomeService(0);
    private static INeedLoginListener sNeedLoginListener;

    private TuyaHomeSdk() {
    }

    public static void init(Application application) {
        TuyaCloud.init(application);
    }

    /** Kept; this cloud never asks for a new log-in. */
    public static void setOnNeedLoginListener(INeedLoginListener listener) {
        sNeedLoginListener = listener;
    }

    /** Nothing to release: the cloud's state stays. */
    public static void onDestroy() {
    }

    public static ITuyaUser getUserInstance() {
        return USER;
    }

    public static TuyaDataCache getDataInstance() {
        return DATA;
    }

    public static ITuyaHomeManager getHomeManagerInstance() {
        return HOME_MANAGER;
    }

    public static ITuyaHome newHomeInstance(long homeId) {
        return new TuyaHomeService(homeId);
    }

    public static ITuyaDevice newDeviceInstance(String devId) {
        return new TuyaDeviceHandle(devId);
    }

    public static ITuyaHomeDeviceShare getDeviceShareInstance() {
        return SHARE;
    }

    public static TuyaActivatorService getActivatorInstance() {
        return ACTIVATOR;
    }

    public static ITuyaOta newOTAInstance(String devId) {
        return new TuyaOtaHandle(devId);
    }

    public static TuyaMessageService getMessageInstance() {
        return MESSAGE;
    }

    /** For tests: the dps JSON strings the device accepted through publishDps, in order. */
    public static List<String> getPublishedDps(String devId) {
        List<String> l = TuyaCloud.get().published.get(devId);
        return l == null ? Collections.<String>emptyList() : Collections.unmodifiableList(new ArrayList<>(l));
    }
}
