// Stand-in for the Tuya home SDK: the settings of a pairing run.
package com.tuya.smart.home.sdk.builder;

import android.content.Context;

import com.tuya.smart.sdk.api.ITuyaSmartActivatorListener;
import com.tuya.smart.sdk.enums.ActivatorModelEnum;

public class ActivatorBuilder {
    private Context context;
    private String ssid;
    private String password;
    private long timeOut;
    private String token;
    private ITuyaSmartActivatorListener listener;
    private ActivatorModelEnum activatorModel = ActivatorModelEnum.TY_EZ;

    public ActivatorBuilder setContext(Context context) { this.context = context; return this; }
    public ActivatorBuilder setSsid(String ssid) { this.ssid = ssid; return this; }
    public ActivatorBuilder setPassword(String password) { this.password = password; return this; }
    public ActivatorBuilder setTimeOut(long seconds) { this.timeOut = seconds; return this; }
    public ActivatorBuilder setToken(String token) { this.token = token; return this; }
    public ActivatorBuilder setListener(ITuyaSmartActivatorListener listener) { this.listener = listener; return this; }
    public ActivatorBuilder setActivatorModel(ActivatorModelEnum model) { this.activatorModel = model; return this; }

    public Context getContext() { return context; }
    public String getSsid() { return ssid; }
    public String getPassword() { return password; }
    public long getTimeOut() { return timeOut; }
    public String getToken() { return token; }
    public ITuyaSmartActivatorListener getListener() { return listener; }
    public ActivatorModelEnum getActivatorModel() { return activatorModel; }
}
