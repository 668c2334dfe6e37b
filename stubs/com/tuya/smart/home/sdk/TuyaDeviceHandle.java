// Stand-in for the Tuya home SDK: a handle on one device of the in-memory cloud. publishDps merges
// the dps into the device, answers onSuccess and echoes them to the listener of every handle of
// that device (a device acknowledging a command), followed by the stored dps that the seed's
// "replies" name for the dps received (a status or a requested program: the "everyDay" dps are the
// same every day and report the day asked for); rename, remove, factory reset, Wi-Fi signal.
package com.tuya.smart.home.sdk;

import com.tuya.smart.sdk.api.IDevListener;
import com.tuya.smart.sdk.api.IResultCallback;
import com.tuya.smart.sdk.api.ITuyaDevice;
import com.tuya.smart.sdk.api.WifiSignalListener;
import com.tuya.smart.sdk.enums.TYDevicePublishModeEnum;

import org.json.JSONObject;

import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

final class TuyaDeviceHandle implements ITuyaDevice {
    final String devId;
    volatile IDevListener listener;

    TuyaDeviceHandle(String devId) {
        this.devId = devId;
        TuyaCloud.get().handles.add(this);
    }

    @Override
    public void registerDevListener(IDevListener listener) {
        this.listener = listener;
    }

    @Override
    public void unRegisterDevListener() {
        listener = null;
    }

    @Override
    public void onDestroy() {
        listener = null;
        TuyaCloud.get().handles.remove(this);
    }

    /** The device, or null after answering the error. */
    private TuyaCloud.Device device(TuyaCloud c, IResultCallback cb, boolean mustBeOnline) {
        TuyaCloud.Device d = c.devices.get(devId);
        if (d == null) {
            if (cb != null) cb.onError("DEVICE_NOT_FOUND", "The device does not exist");
        } else if (mustBeOnline && !d.bean.getIsOnline()) {
            if (cb != null) cb.onError("DEVICE_OFFLINE", "The device is offline");
            return null;
        }
        return d;
    }

    @Override
    public void publishDps(final String dps, TYDevicePublishModeEnum mode, final IResultCallback cb) {
        final TuyaCloud c = TuyaCloud.get();
        c.post(() -> {
            TuyaCloud.Device d = device(c, cb, true);
            if (d == null) return;
            JSONObject o;
            try {
                o = new JSONObject(dps);
            } catch (Exception e) {
                if (cb != null) cb.onError("INVALID_DPS", "The command is not a JSON object: " + dps);
                return;
            }
            TuyaCloud.mergeDps(d.bean.dps, o);
            c.publishedOf(devId).add(dps);
            if (cb != null) cb.onSuccess();
            c.tell(devId, l -> l.onDpUpdate(devId, dps));
            // then the stored dps the seed says the device reports after such a command
            Map<String, Object> reply = new HashMap<>();
            for (Iterator<String> it = o.keys(); it.hasNext(); ) {
                String dp = it.next();
                List<String> ids = d.replies.get(dp);
                for (int i = 0; ids != null && i < ids.size(); i++) {
                    Object v = d.bean.dps.get(ids.get(i));
                    int day = day(o.opt(dp));
                    // a request for day 1..7: the seed's "everyDay" dps report that day's data
                    if (day > 0 && v instanceof String && ((String) v).length() >= 2 && d.everyDay.contains(ids.get(i))) {
                        v = String.format("%02x", day) + ((String) v).substring(2);
                    }
                    if (v != null) reply.put(ids.get(i), v);
                }
            }
            if (!reply.isEmpty()) {
                final String report = new JSONObject(reply).toString();
                c.tell(devId, l -> l.onDpUpdate(devId, report));
            }
        });
    }

    /** The day 1..7 a dp value asks for (a number or a string of up to two digits), else 0. */
    private static int day(Object value) {
        int day = 0;
        if (value instanceof Integer) {
            day = (Integer) value;
        } else if (value instanceof String && ((String) value).matches("[0-9]{1,2}")) {
            day = Integer.parseInt((String) value);
        }
        return day >= 1 && day <= 7 ? day : 0;
    }

    @Override
    public void renameDevice(final String name, final IResultCallback cb) {
        final TuyaCloud c = TuyaCloud.get();
        c.post(() -> {
            TuyaCloud.Device d = device(c, cb, false);
            if (d == null) return;
            if (name == null || name.trim().isEmpty()) {
                if (cb != null) cb.onError("INVALID_NAME", "The name is empty");
                return;
            }
            d.bean.name = name;
            if (cb != null) cb.onSuccess();
            c.tell(devId, l -> l.onDevInfoUpdate(devId));
        });
    }

    @Override
    public void removeDevice(IResultCallback cb) {
        unbind(cb, false);
    }

    /** Like removeDevice, and the device waits to be paired again. */
    @Override
    public void resetFactory(IResultCallback cb) {
        unbind(cb, true);
    }

    private void unbind(final IResultCallback cb, final boolean reset) {
        final TuyaCloud c = TuyaCloud.get();
        c.post(() -> {
            TuyaCloud.Device d = device(c, cb, false);
            if (d == null) return;
            if (c.user == null || d.homeId != c.user.homeId) {
                if (cb != null) cb.onError("NO_PERMISSION", "Only the owner can remove this device");
                return;
            }
            c.unbind(d, reset);
            if (cb != null) cb.onSuccess();
            c.tell(devId, l -> l.onRemoved(devId));
        });
    }

    @Override
    public void requestWifiSignal(final WifiSignalListener listener) {
        final TuyaCloud c = TuyaCloud.get();
        c.post(() -> {
            TuyaCloud.Device d = c.devices.get(devId);
            if (d == null) listener.onError("DEVICE_NOT_FOUND", "The device does not exist");
            else if (!d.bean.getIsOnline()) listener.onError("DEVICE_OFFLINE", "The device is offline");
            else listener.onSignalValueFind(String.valueOf(d.wifiSignal));
        });
    }
}
