// Stand-in for the Tuya home SDK: the small in-memory cloud behind it (accounts, homes, devices,
// shares, verification codes, pairing tokens), seeded from /tuya_cloud.json and /tuya_devices.json.
// Every answer is posted to the main looper, like a cloud answer arriving later.
package com.tuya.smart.home.sdk;

import android.app.Application;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.tuya.smart.android.device.bean.UpgradeInfoBean;
import com.tuya.smart.android.user.bean.User;
import com.tuya.smart.home.sdk.bean.HomeBean;
import com.tuya.smart.home.sdk.bean.SharedUserInfoBean;
import com.tuya.smart.sdk.api.IDevListener;
import com.tuya.smart.sdk.bean.DeviceBean;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Random;

final class TuyaCloud {
    static final String TAG = "TuyaHomeSdk";

    private static TuyaCloud sCloud;
    private static Object sApp;     // the Application the state belongs to
    private static Object sSeenApp; // the running Application when the state was (re)loaded

    /** A different Application than the state's loads the seed again; the same one keeps the state. */
    static synchronized void init(Application app) {
        if (sCloud == null || app != sApp) reload(app);
    }

    /**
     * The state; loaded on first use (for the running Application), and again when the running
     * Application changed since the last load (a new Robolectric test), even without init().
     */
    static synchronized TuyaCloud get() {
        Object app = currentApplication();
        if (sCloud == null || (app != null && app != sSeenApp)) reload(app);
        return sCloud;
    }

    private static void reload(Object owner) {
        if (sCloud != null) sCloud.handler.removeCallbacksAndMessages(null);
        sApp = owner;
        sSeenApp = currentApplication();
        sCloud = new TuyaCloud();
        sCloud.load();
    }

    private static java.lang.reflect.Method sCurrentApp;

    private static Object currentApplication() {
        try {
            if (sCurrentApp == null) sCurrentApp = Class.forName("android.app.ActivityThread").getMethod("currentApplication");
            return sCurrentApp.invoke(null);
        } catch (Throwable e) {
            return null;
        }
    }

    static final class Account {
        String key, countryCode, userName, password;
        long homeId, memberId;

        User toUser() {
            User u = new User();
            u.setUsername(userName);
            u.setPhoneCode(countryCode);
            u.setUid(memberId);
            return u;
        }

        SharedUserInfoBean toShareInfo() {
            SharedUserInfoBean b = new SharedUserInfoBean();
            b.setUserName(userName);
            b.setMemeberId(memberId);
            b.setCountryCode(countryCode);
            return b;
        }
    }

    static final class Device {
        final DeviceBean bean = new DeviceBean();
        long homeId;
        int wifiSignal = -60;
        final List<String> sharedWith = new ArrayList<>(); // account keys
        final List<UpgradeInfoBean> ota = new ArrayList<>();
        /** dp received -> stored dps the device reports after it (its status, a requested program) */
        final Map<String, List<String>> replies = new HashMap<>();
        /** stored dps that hold a day's data after a leading day byte, the same data every day */
        final List<String> everyDay = new ArrayList<>();
    }

    interface Tell {
        void to(IDevListener listener);
    }

    final Handler handler = new Handler(Looper.getMainLooper());
    final Map<String, Account> accounts = new LinkedHashMap<>(); // key -> account
    final Map<Long, String> homes = new LinkedHashMap<>();       // homeId -> name
    final Map<String, Device> devices = new LinkedHashMap<>();   // bound devices by devId
    final List<Device> waiting = new ArrayList<>();              // devices waiting to be paired
    final Map<String, String> codes = new HashMap<>();           // "type:key" -> code
    final Map<String, Long> tokens = new HashMap<>();            // pairing token -> homeId
    final Map<String, DeviceBean> cache = new LinkedHashMap<>(); // the data cache (getDeviceBean)
    final Map<String, List<String>> published = new HashMap<>(); // devId -> dps strings received
    final List<TuyaDeviceHandle> handles = new ArrayList<>();
    final Random random = new Random();
    Account user; // logged in
    private long nextMemberId = 5001;

    /** e-mail: the lower-case address; phone: country code + number. */
    static String key(String countryCode, String userName) {
        String u = userName == null ? "" : userName.trim();
        if (u.contains("@")) return u.toLowerCase(Locale.ROOT);
        return (countryCode == null ? "" : countryCode.trim()) + u;
    }

    void post(Runnable r) {
        handler.post(r);
    }

    void setUser(Account a) {
        user = a;
        cache.clear();
    }

    Account addAccount(String countryCode, String userName, String password, long homeId, String homeName) {
        Account a = new Account();
        a.countryCode = countryCode;
        a.userName = userName.contains("@") ? userName.trim().toLowerCase(Locale.ROOT) : userName.trim();
        a.password = password;
        a.key = key(countryCode, userName);
        a.homeId = homeId != 0 ? homeId : newHomeId();
        a.memberId = nextMemberId++;
        homes.put(a.homeId, homeName);
        accounts.put(a.key, a);
        return a;
    }

    private long newHomeId() {
        long max = 1000;
        for (long id : homes.keySet()) max = Math.max(max, id);
        for (Device d : devices.values()) max = Math.max(max, d.homeId);
        return max + 1;
    }

    /** By key, else by user name (as a seed's "sharedWith" names it). */
    Account findAccount(String s) {
        if (s == null) return null;
        s = s.trim();
        Account a = accounts.get(s.toLowerCase(Locale.ROOT));
        if (a != null) return a;
        for (Account x : accounts.values()) if (x.userName.equalsIgnoreCase(s)) return x;
        return null;
    }

    Account findByMemberId(long memberId) {
        for (Account a : accounts.values()) if (a.memberId == memberId) return a;
        return null;
    }

    boolean sharedWithUser(Device d) {
        return user != null && d.sharedWith.contains(user.key);
    }

    /** The home with its own devices and the devices shared with the user; fills the data cache. */
    HomeBean homeBean(long homeId) {
        HomeBean h = new HomeBean();
        h.setHomeId(homeId);
        h.setName(homes.get(homeId));
        for (Device d : devices.values()) {
            if (d.homeId == homeId) {
                d.bean.isShare = false;
                h.getDeviceList().add(d.bean);
            } else if (sharedWithUser(d)) {
                d.bean.isShare = true;
                h.getSharedDeviceList().add(d.bean);
            } else {
                continue;
            }
            cache.put(d.bean.devId, d.bean);
        }
        return h;
    }

    /** Takes a device out of its home (and its shares and the cache); back to waiting if asked. */
    void unbind(Device d, boolean toWaiting) {
        devices.remove(d.bean.devId);
        cache.remove(d.bean.devId);
        d.sharedWith.clear();
        d.homeId = 0;
        d.bean.isShare = false;
        if (toWaiting) waiting.add(d);
    }

    List<String> publishedOf(String devId) {
        List<String> l = published.get(devId);
        if (l == null) published.put(devId, l = new ArrayList<>());
        return l;
    }

    /** Reports to the listener of every handle of the device. */
    void tell(String devId, Tell t) {
        for (TuyaDeviceHandle h : new ArrayList<>(handles)) {
            IDevListener l = h.listener;
            if (l != null && h.devId.equals(devId)) t.to(l);
        }
    }

    // ---- seed

    private void load() {
        JSONArray acc = readJson("/tuya_cloud.json").optJSONArray("accounts");
        for (int i = 0; acc != null && i < acc.length(); i++) {
            JSONObject o = acc.optJSONObject(i);
            if (o == null || o.optString("userName").isEmpty()) continue;
            addAccount(o.optString("countryCode", "1"), o.optString("userName"), o.optString("password"),
                    o.optLong("homeId", 0), o.optString("homeName", "My home"));
        }
        JSONObject devs = readJson("/tuya_devices.json");
        JSONArray arr = devs.optJSONArray("devices");
        for (int i = 0; arr != null && i < arr.length(); i++) {
            Device d = parseDevice(arr.optJSONObject(i));
            if (d == null) continue;
            d.homeId = arr.optJSONObject(i).optLong("homeId", 0);
            devices.put(d.bean.devId, d);
        }
        arr = devs.optJSONArray("waiting");
        for (int i = 0; arr != null && i < arr.length(); i++) {
            Device d = parseDevice(arr.optJSONObject(i));
            if (d != null) waiting.add(d);
        }
    }

    private Device parseDevice(JSONObject o) {
        if (o == null || o.optString("devId").isEmpty()) return null;
        Device d = new Device();
        DeviceBean b = d.bean;
        b.devId = o.optString("devId");
        b.name = o.optString("name", b.devId);
        b.productId = o.optString("productId", "");
        b.setIsOnline(o.optBoolean("online", true));
        b.setLat(o.has("lat") ? o.optString("lat") : null);
        b.setLon(o.has("lon") ? o.optString("lon") : null);
        d.wifiSignal = o.optInt("wifiSignal", -60);
        JSONObject dps = o.optJSONObject("dps");
        if (dps != null) mergeDps(b.dps, dps);
        JSONArray sw = o.optJSONArray("sharedWith");
        for (int i = 0; sw != null && i < sw.length(); i++) {
            Account a = findAccount(sw.optString(i));
            if (a != null) d.sharedWith.add(a.key);
            else Log.w(TAG, "seed: " + b.devId + " shared with unknown account " + sw.optString(i));
        }
        JSONObject replies = o.optJSONObject("replies");
        for (Iterator<String> it = replies == null ? null : replies.keys(); it != null && it.hasNext(); ) {
            String dp = it.next();
            List<String> l = new ArrayList<>();
            JSONArray ids = replies.optJSONArray(dp);
            for (int i = 0; ids != null && i < ids.length(); i++) l.add(ids.optString(i));
            d.replies.put(dp, l);
        }
        JSONArray everyDay = o.optJSONArray("everyDay");
        for (int i = 0; everyDay != null && i < everyDay.length(); i++) d.everyDay.add(everyDay.optString(i));
        JSONArray ota = o.optJSONArray("ota");
        for (int i = 0; ota != null && i < ota.length(); i++) {
            JSONObject x = ota.optJSONObject(i);
            if (x == null) continue;
            UpgradeInfoBean u = new UpgradeInfoBean();
            u.setType(x.optInt("type", 9));
            u.setCurrentVersion(x.optString("currentVersion", "1.0.0"));
            u.setVersion(x.optString("version", u.getCurrentVersion()));
            u.setUpgradeStatus(x.optInt("upgradeStatus", 0));
            u.setUpgradeType(x.optInt("upgradeType", 0));
            u.setTimeout(x.optInt("timeout", 60));
            d.ota.add(u);
        }
        return d;
    }

    /** JSON values into the dps map as Boolean, Integer (Long/Double when they don't fit) or String. */
    static void mergeDps(Map<String, Object> into, JSONObject from) {
        Iterator<String> it = from.keys();
        while (it.hasNext()) {
            String k = it.next();
            Object v = from.opt(k);
            if (v instanceof Long && (Long) v == ((Long) v).intValue()) v = ((Long) v).intValue();
            else if (v instanceof JSONObject || v instanceof JSONArray) v = v.toString();
            if (v == null || v == JSONObject.NULL) into.remove(k);
            else into.put(k, v);
        }
    }

    private static JSONObject readJson(String name) {
        try (InputStream in = TuyaHomeSdk.class.getResourceAsStream(name)) {
            if (in == null) return new JSONObject();
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buf = new byte[8192];
            for (int n; (n = in.read(buf)) > 0; ) out.write(buf, 0, n);
            return new JSONObject(new String(out.toByteArray(), "UTF-8"));
        } catch (Exception e) {
            Log.e(TAG, "cannot read " + name + ": " + e);
            return new JSONObject();
        }
    }
}
