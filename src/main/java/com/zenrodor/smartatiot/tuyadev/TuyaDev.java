/*
 * Wraps one Tuya SDK device by holding its DeviceBean, an ITuyaDevice handle, and app-side
 * geofence and MCU version data. The static create methods pick a concrete subclass from the
 * bean's product ID. The constructors open the SDK device for that id and attach the listener if
 * one is given. Incoming dps arrive as a map or a JSON string and all go to the subclass's
 * parseDps. The publish methods wrap a dpid and value, or a whole map, into a JSON string for
 * publishDps. onDestroy must be the last call, because it unregisters the listener and releases
 * the handle.
 */
package com.zenrodor.smartatiot.tuyadev;

import android.os.Parcel;
import android.util.Log;

import com.zenrodor.smartatiot.database.Geolocation;
import com.zenrodor.smartatiot.tuyadev.thermostat.protocol_ki.TH15102_ANWO;
import com.zenrodor.smartatiot.tuyadev.thermostat.protocol_ki.TH1903PTY;
import com.zenrodor.smartatiot.tuyadev.thermostat.protocol_ki.TH1903PTY_ANWO;
import com.zenrodor.smartatiot.tuyadev.thermostat.protocol_ki.TH1903PTY_FC;
import com.zenrodor.smartatiot.tuyadev.thermostat.protocol_ki.TH1903PTY_FL;
import com.zenrodor.smartatiot.tuyadev.thermostat.protocol_ki.TH1938PWF;
import com.zenrodor.smartatiot.tuyadev.thermostat.protocol_ki.TH2138;
import com.zenrodor.smartatiot.tuyadev.thermostat.protocol_ki.TH2168;
import com.zenrodor.smartatiot.tuyadev.thermostat.protocol_th1252_v3_3.Euraster0101;
import com.zenrodor.smartatiot.tuyadev.thermostat.protocol_th1252_v3_3.HootWifi2;
import com.zenrodor.smartatiot.tuyadev.thermostat.protocol_th1252_v3_3.TH1250TY;
import com.zenrodor.smartatiot.tuyadev.thermostat.protocol_th1252_v3_3.TH1510TY;
import com.zenrodor.smartatiot.tuyadev.thermostat.protocol_th1252_v3_3.TH1510VTY;
import com.zenrodor.smartatiot.tuyadev.thermostat.protocol_ty.TH1718WF;
import com.zenrodor.smartatiot.tuyadev.thermostat.protocol_ty.TH17322TY;
import com.zenrodor.smartatiot.tuyadev.thermostat.protocol_ty.TH1732WF;
import com.tuya.smart.home.sdk.TuyaHomeSdk;
import com.tuya.smart.home.sdk.bean.DeviceShareBean;
import com.tuya.smart.sdk.api.IDevListener;
import com.tuya.smart.sdk.api.IResultCallback;
import com.tuya.smart.sdk.api.ITuyaDevice;
import com.tuya.smart.sdk.api.WifiSignalListener;
import com.tuya.smart.sdk.bean.DeviceBean;
import com.tuya.smart.sdk.enums.TYDevicePublishModeEnum;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class TuyaDev {
    private final static String TAG = "TuyaDev";
    /**
     * A period whose heatTemp equals this value counts as switched off, and PeriodsOfDay.TimeTemp
     * shows it as OFF.
     */
    public final static int TUYA_PERIOD_OFF_TEMP_VALUE = 990;
    /**
     * Product IDs matched in create; each selects one subclass, and an ID not listed here yields
     * UnknownDev.
     */
    public final static String PID_TH1903PTY  = "zbqpg2aofx6akfhn";
    public final static String PID_TH1903PTY_FL  = "ideup4hynznuujiv";
    public final static String PID_TH1903PTY_FC  = "v0mvaeaqc1rlhb5u";
    public final static String PID_TH1903PTY_ANWO = "epv9n0rgygcr19fx";
    public final static String PID_TH1718WF   = "rzb8jebkqdgncqdk"  ;
    public final static String PID_TH1510TY   = "cdyfxfduuhawwldg"  ;
    public final static String PID_TH1510VWF  = "ifbdzjabg4dbucqp"  ;
    public final static String PID_TH1732WF   = "gzwiib5ro9icp29k";
    public final static String PID_TH1938PWF  = "ezvlb41doznvou6r"  ;
    public final static String PID_TH2138     = "vcp5tnmnzh0wfajj"  ;
    public final static String PID_TH1250TY   = "mnqjahhtyztk3vsa"  ;
    public final static String PID_TH2168     = "wieuaa5qgjeiplyv"  ;
    public final static String PID_TH2168_TEST= "panorauaufz4bhf0" ;
    public final static String PID_TH15102_ANWO = "fao07ya89qc5yyem";
    public final static String PID_TH17322TY      = "9o8rznyzlchgzsbb";

    public final static String PID_HOOTWIFI2      = "dprdtq47tp9wuazb";
    public final static String PID_EUROSTER0101   = "rbmwqvypznta33hv";

    /**
     * Geofence record, set only through setGeolocation; setNotified needs it to be non-null.
     */
    protected Geolocation mGeo;
    protected String mDevId;
    /**
     * Set only via setMcuVersion or restored from a Parcel; the SDK-based constructors leave it
     * null.
     */
    protected String mMcuVersion;
    /**
     * Null for instances built with the no-argument constructor, such as AddButton; isTuyaDev
     * tests exactly this.
     */
    protected DeviceBean mDevBean;
    /**
     * SDK handle opened per device id; the Parcel constructor does not restore it.
     */
    protected ITuyaDevice iDev;

    /**
     * Reads the id, then the MCU version, in the same order writeToParcel writes them, so changing
     * one side alone misaligns the other; mDevBean and iDev stay null here.
     */
    protected TuyaDev(Parcel src) {
        mDevId = src.readString();
        mMcuVersion = src.readString();
    }

    protected void writeToParcel(Parcel dest, int flags) {
        dest.writeString(mDevId);
        dest.writeString(mMcuVersion);
    }

    protected TuyaDev() {
    }

    /**
     * Dispatches on the bean's product ID, so devBean must be non-null; both TH2168 IDs share one
     * class, and any other ID falls to UnknownDev.
     */
    public static TuyaDev create(final DeviceBean devBean, IDevListener listener) {
        switch (devBean.getProductId()) {
            case PID_TH1903PTY:
                return new TH1903PTY(devBean, listener);
            case PID_TH1718WF:
                return new TH1718WF(devBean, listener);
            case PID_TH17322TY:
                return new TH17322TY(devBean, listener);
            case PID_TH2168:
            case PID_TH2168_TEST:
                return new TH2168(devBean, listener);
            case PID_TH1903PTY_FC:
                return new TH1903PTY_FC(devBean, listener);
            case PID_TH1732WF:
                return new TH1732WF(devBean, listener);
            case PID_TH15102_ANWO:
                return new TH15102_ANWO(devBean, listener);
            case PID_TH1510VWF:
                return new TH1510VTY(devBean, listener);
            case PID_TH1510TY:
                return new TH1510TY(devBean, listener);
            case PID_TH1250TY:
                return new TH1250TY(devBean, listener);
            case PID_TH1903PTY_ANWO:
                return new TH1903PTY_ANWO(devBean, listener);
            case PID_TH1903PTY_FL:
                return new TH1903PTY_FL(devBean, listener);
            case PID_EUROSTER0101:
                return new Euraster0101(devBean, listener);
            case PID_TH1938PWF:
                return new TH1938PWF(devBean, listener);
            case PID_TH2138:
                return new TH2138(devBean, listener);
            case PID_HOOTWIFI2:
                return new HootWifi2(devBean, listener);
            default:
                return new UnknownDev(devBean, listener);
        }
    }

    public static TuyaDev create(DeviceShareBean shareBean, IDevListener listener) {
        // Looks up the bean in the SDK data instance by the shared device's id, then reuses the
        // bean-based factory.
        return create(TuyaHomeSdk.getDataInstance().getDeviceBean(shareBean.getDevId()), listener);
    }

    /**
     * 注册dps<b>回调实例</b>, 来实时接收dps状态上报。
     */
    protected void registerListener(IDevListener listener) {
        iDev.registerDevListener(listener);
    }


    /**
     * Opens an SDK device for this id; when a listener is given, it is registered straight away to
     * receive dps reports.
     */
    protected TuyaDev(DeviceBean devBean, IDevListener listener) {
        mDevBean = devBean;
        mDevId = devBean.getDevId();

        iDev = TuyaHomeSdk.newDeviceInstance(devBean.devId);
        if (listener != null) {
            iDev.registerDevListener(listener);
        }
    }

    protected TuyaDev(DeviceShareBean shareBean, IDevListener listener) {
        mDevId = shareBean.getDevId();
        // Takes the bean from the SDK data instance by id rather than from the share bean.
        mDevBean = TuyaHomeSdk.getDataInstance().getDeviceBean(mDevId);
        iDev = TuyaHomeSdk.newDeviceInstance(shareBean.getDevId());
        if (listener != null) {
            iDev.registerDevListener(listener);
        }
    }

    /**
     * Replaces the cached bean, which getName, getProductId, isShared, isOnline, getDps and the
     * location getters all read.
     */
    public void setDeviceBean(DeviceBean devBean) {
        mDevBean = devBean;
    }

    public void onDestroy() {
        // The listener is removed before the handle is destroyed; iDev must not be used after this
        // call.
        iDev.unRegisterDevListener();
        iDev.onDestroy();
    }

    public String getDevId() {
        return mDevId;
    }

    public String getName() {
        return mDevBean.name;
    }

    public void parseDps(Map<String, Object> rawDps) {
        // Converts the raw map to JSON so that every input form reaches the same subclass parser.
        parseDps(new JSONObject(rawDps));
    }

    protected abstract void parseDps(final JSONObject dps);

    /**
     * 只解析dpUpdate的dp
     */
    public void parseDpUpdate(String dps) {
        try {
            // Malformed JSON is logged and dropped; nothing is parsed and no exception reaches the
            // caller.
            parseDps(new JSONObject(dps));
        } catch (JSONException e) {
            Log.e(TAG, e.toString());
        }
    }

    protected boolean parseDp(final String dpid, final Object value) {
        // The base version handles no dp and returns false.
        return false;
    }


    /**
     * @return 返回对象的产品ID
     * 可以根据productID进一步分类
     */
    public String getProductId() {
        return mDevBean.productId;
    }

    public boolean isShared() {
        return mDevBean.isShare;
    }

    public boolean isOnline() {
        return mDevBean.getIsOnline();
    }

    public void publish(String dpid, Object value, IResultCallback cb) {
        HashMap<String, Object> data = new HashMap<>();
        data.put(dpid, value);
        // Sends a one-entry object, so dpid "1" with true becomes {"1":true}, and the caller's
        // callback receives the result.
        iDev.publishDps(new JSONObject(data).toString(), TYDevicePublishModeEnum.TYDevicePublishModeAuto, cb);
    }

    public void publish(String dpid, Object value) {
        HashMap<String, Object> data = new HashMap<>();
        data.put(dpid, value);
        // With no callback given, publishCommands only logs the result.
        publishCommands(data);
    }

    public void publishCommands(final HashMap<String, Object> data) {
        // Serialised once and reused in both log lines, so the log shows exactly the string that
        // was sent.
        String dps = new JSONObject(data).toString();
        iDev.publishDps(dps, TYDevicePublishModeEnum.TYDevicePublishModeAuto, new IResultCallback() {
            @Override
            public void onSuccess() {
                Log.i(TAG, "publishDps() " + dps + ", onSuccess");
            }

            @Override
            public void onError(String errorCode, String errorMessage) {
                Log.e(TAG, String.format("publishDps() " + dps + ", error_code=%s, msg=%s", errorCode, errorMessage));
            }
        });
    }

    public void getWifiSignalStrength(WifiSignalListener listener) {
        iDev.requestWifiSignal(listener);
    }

    public boolean isTuyaDev() {
        // False only for instances without a bean, such as AddButton.
        return mDevBean != null;
    }

    public void removeDev(IResultCallback cb) {
        // A shared device is only removed from the received shares, while an owned device is
        // removed through its own handle.
        if (isShared()) {
            TuyaHomeSdk.getDeviceShareInstance().removeReceivedDevShare(getDevId(), cb);
        } else {
            iDev.removeDevice(cb);
        }
    }

    public void setName(final String name) {
        // The outcome is only logged, and mDevBean.name is not changed here, so getName returns
        // the old name until the bean is replaced.
        iDev.renameDevice(name, new IResultCallback() {
            @Override
            public void onError(String code, String error) {
                Log.e(TAG, String.format("renameDevice(), error_code=%s, ", code) + error);
            }

            @Override
            public void onSuccess() {
                Log.i(TAG, "renameDevice() onSuccess");
            }
        });
    }

    public double getLatitude() {
        // The bean stores latitude as a string; a non-numeric value makes Double.valueOf throw
        // NumberFormatException.
        return Double.valueOf(mDevBean.getLat());
    }

    public void setLatitude(double latitude) {
        // Stored back as a string, the form that getLatitude parses.
        mDevBean.setLat(String.valueOf(latitude));
    }

    public double getLongitude() {
        return Double.valueOf(mDevBean.getLon());
    }

    public void setLongitude(double longitude) {
        mDevBean.setLon(String.valueOf(longitude));
    }

    public Map<String, Object> getDps() {
        // Returns the bean's own dps map, not a copy.
        return mDevBean.dps;
    }

    // API for geofence
    public void setGeolocation(final Geolocation info) {
        mGeo = info;
    }

    public Geolocation getGeolocation() {
        return mGeo;
    }

    public void setNotified() {
        // Needs setGeolocation to have been called with a non-null value, unlike clearNotified,
        // which skips a null mGeo.
        mGeo.notified = true;
    }

    public void clearNotified() {
        if (null != mGeo) {
            mGeo.notified = false;
        }
    }

    public void resetFactory(IResultCallback cb) {
        iDev.resetFactory(cb);
    }

    public boolean isOtaSupported() {
        // The base class reports no OTA support.
        return false;
    }

    public void setMcuVersion(String version) {
        mMcuVersion = version;
    }

    public String getMcuVersion() {
        return mMcuVersion;
    }

}
