/*
 * Models a Tuya-protocol heating thermostat. Incoming dps JSON goes through parseDps into parseDp,
 * which updates one field per data-point id and notifies mCallback with that id. The week program
 * arrives as one hex string decoded into seven PeriodsOfDay, and mPeriodsOfDay points at one of
 * them; the working-state data point picks the current period that supplies the program set
 * temperature. Override, hold and comfort decide whether the set temperature follows the program.
 * Commands leave as id/value pairs through publish or publishCommands, and program edits change
 * the local week and then resend all seven days.
 */
package com.zenrodor.smartatiot.tuyadev.thermostat.protocol_ty;

import android.os.Handler;
import android.os.Parcel;
import android.os.Parcelable;
import android.util.Log;

import com.zenrodor.smartatiot.Utils;
import com.zenrodor.smartatiot.tuyadev.thermostat.FaultAlarm;
import com.zenrodor.smartatiot.tuyadev.thermostat.PeriodsOfDay;
import com.zenrodor.smartatiot.tuyadev.thermostat.Protocol;
import com.zenrodor.smartatiot.tuyadev.thermostat.Thermostat;
import com.zenrodor.smartatiot.tuyadev.thermostat.Vacation;
import com.tuya.smart.android.common.utils.HexUtil;
import com.tuya.smart.sdk.api.IDevListener;
import com.tuya.smart.sdk.bean.DeviceBean;

import java.util.Iterator;
import java.util.LinkedHashMap;

import org.json.JSONObject;

public class TH1732WF extends Thermostat implements FaultAlarm {
    private static final String TAG = "TH1732WF";
    /**
     * createFromParcel always builds a TH1732WF through the protected Parcel constructor.
     */
    public static final Parcelable.Creator<Thermostat> CREATOR = new Parcelable.Creator<Thermostat>() {
        @Override
        public TH1732WF createFromParcel(Parcel source) {
            return new TH1732WF(source);
        }

        @Override
        public Thermostat[] newArray(int size) {
            return new Thermostat[size];
        }
    };

    /**
     * Data-point ids: the keys parseDp matches in incoming dps and the keys used in published
     * commands.
     */
    public static final String DPID_SWITCH = "1";
    public static final String DPID_SET_TEMP = "2";
    public static final String DPID_CURR_TEMP = "3";
    public static final String DPID_CHILD_LOCK = "7";
    public static final String DPID_FAULT_ALARM = "13";
    public static final String DPID_WORKING_STATE = "14";
    public static final String DPID_WEEK_PROGRAM = "17";
    public static final String DPID_OVERRIDE = "101";
    public static final String DPID_HOLD = "102";
    public static final String DPID_COMFORT_HOURS = "103";
    public static final String DPID_HOLIDAY = "104";
    public static final String DPID_AUXILIARY_TEMP = "105";
    public static final String DPID_COMFORT = "106";
    public static final String DPID_DEVICE_INFO = "107";

    /**
     * Comfort duration range in hours; getMaxComfortHours reports the upper bound, and 0 hours
     * means comfort is off.
     */
    public static final int MIN_COMFORT_HOURS = 1;
    public static final int MAX_COMFORT_HOURS = 9;
    protected static final int TIME_ADJ_SPAN = 15;
    protected static final int MIN_VACA_TEMP_C = 0;
    protected static final int MAX_VACA_DAYS = 99;

    protected boolean mSysOn;
    protected int mAuxiliaryTemp;
    /**
     * Seven day programs, index 0 holding day 1; the objects are created once and refilled in
     * place by setPeriodsOfDay.
     */
    protected PeriodsOfDay[] mPeriodsOfWeek;
    /**
     * Refers to one element of mPeriodsOfWeek rather than a copy, so refills of the week show
     * through; set to today on first need or to a chosen day by publishReqProgram.
     */
    protected PeriodsOfDay mPeriodsOfDay;
    protected Vacation mVacation = new Vacation();
    protected boolean mChildLock;
    protected WorkState mWorkState;
    protected boolean mOverride;
    protected boolean mHold;
    protected boolean mComfort;
    protected int mHours;
    /**
     * Fault bit field from data point 13; zero means no fault.
     */
    protected int mFaultAlarm;
    /**
     * Null until data point 107 is parsed; the sensor and heating accessors dereference it without
     * a check, so they need that data point first.
     */
    protected DeviceInfo mDevInfo;

    public TH1732WF(DeviceBean devBean, IDevListener listener) {
        super(devBean, listener);
        // Empty day objects exist up front so setPeriodsOfDay can fill them in place;
        // mPeriodsOfDay stays null until first needed.
        mPeriodsOfWeek = new PeriodsOfDay[7];
        mWorkState = WorkState.UNKNOWN;
        for (int i = 0; i < 7; ++i) {
            mPeriodsOfWeek[i] = new PeriodsOfDay();
        }
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The write order here must match the reads in TH1732WF(Parcel); the booleans travel as
        // arrays of three and of one.
        super.writeToParcel(dest, flags);
        dest.writeInt(mHours);
        dest.writeSerializable(mDevInfo);
        dest.writeSerializable(mWorkState);
        dest.writeBooleanArray(new boolean[]{mOverride, mHold, mComfort});
        dest.writeSerializable(mVacation);
        dest.writeBooleanArray(new boolean[]{mChildLock});
    }

    /**
     * Reads in exactly the order writeToParcel writes. Power state, floor temperature, fault bits
     * and the week arrays are not parceled and keep their field defaults here.
     */
    protected TH1732WF(Parcel in) {
        super(in);
        mHours = in.readInt();
        mDevInfo = (DeviceInfo) in.readSerializable();
        mWorkState = (WorkState) in.readSerializable();
        boolean[] flags = new boolean[3];
        in.readBooleanArray(flags);
        mOverride = flags[0];
        mHold = flags[1];
        mComfort = flags[2];
        mVacation = (Vacation) in.readSerializable();
        boolean[] tmp = new boolean[1];
        in.readBooleanArray(tmp);
        mChildLock = tmp[0];
    }

    /**
     * Copies only the device info, child lock and vacation beyond the base class. Hours and work
     * state keep this object's values.
     */
    @Override
    public void copyParcelData(Thermostat parceledTh) {
        super.copyParcelData(parceledTh);

        // Throws ClassCastException unless parceledTh is a TH1732WF or subclass; the DeviceInfo
        // and Vacation objects become shared with it.
        TH1732WF copyTh = (TH1732WF) parceledTh;
        mDevInfo = copyTh.mDevInfo;
        mChildLock = copyTh.mChildLock;
        mVacation = copyTh.mVacation;
    }

    @Override
    protected void parseDps(JSONObject dps) {
        Log.i(TAG, "parseDps(), " + dps.toString());
        String dpid = null;
        try {
            // Each non-null value goes to parseDp and JSON nulls are skipped. The first exception,
            // such as a failed cast, ends the loop, so later keys in that batch are not applied,
            // and the log names the id that failed.
            Iterator<String> it = dps.keys();
            while (it.hasNext()) {
                dpid = it.next();
                if (!dps.isNull(dpid)) {
                    parseDp(dpid, dps.get(dpid));
                }
            }
        } catch (Exception e) {
            Log.e(TAG, "dpid=" + dpid + ", " + e.toString());
        }
    }

    @Override
    protected boolean parseDp(String dpid, Object dpValue) {
        switch (dpid) {
            case DPID_SWITCH:
                mSysOn = (boolean) dpValue;
                if (null != mCallback) {
                    mCallback.onDeviceStateChanged(this, dpid);
                }
                break;
            case DPID_SET_TEMP:
                // isCurrPeriodOff reads the current working state, so the result depends on data
                // point 14 having been parsed before this one.
                if (isCurrPeriodOff() && isRunningProgram()) {  //当前时段为OFF时为990
                    mSetTemp = TUYA_PERIOD_OFF_TEMP_VALUE;
                } else {
                    mSetTemp = (int) dpValue;
                }
                if (null != mCallback) {
                    mCallback.onDeviceStateChanged(this, dpid);
                }
                break;
            case DPID_CURR_TEMP:
                mCurrTemp = (int) dpValue;
                if (null != mCallback) {
                    mCallback.onDeviceStateChanged(this, dpid);
                }
                break;
            case DPID_CHILD_LOCK:
                mChildLock = (boolean) dpValue;
                if (null != mCallback) {
                    mCallback.onDeviceStateChanged(this, dpid);
                }
                break;
            case DPID_FAULT_ALARM:
                Log.i(TAG, "Fault=" + dpValue);
                mFaultAlarm = (int) dpValue;
                if (null != mCallback) {
                    mCallback.onDeviceStateChanged(this, dpid);
                }
                break;
            case DPID_WORKING_STATE:
                // The state is stored even when UNKNOWN, which gives period 0, but only known
                // states reach the callback; while the program runs, the set temperature follows
                // the new period.
                mWorkState = WorkState.getState((String) dpValue);
                if (null != mPeriodsOfDay && isRunningProgram()) {
                    mSetTemp = getCurrPeriodSetTemp();
                }
                if (null != mCallback && mWorkState != WorkState.UNKNOWN) {
                    mCallback.onDeviceStateChanged(this, dpid);
                }
                break;
            case DPID_WEEK_PROGRAM:
                setPeriodsOfDay(dpValue);
                if (null != mCallback) {
                    mCallback.onDeviceStateChanged(this, dpid);
                }
                break;
            case DPID_OVERRIDE:
                // Turning override on leaves isRunningProgram false, so nothing is recomputed or
                // reported; only once override, hold and comfort are all off does the set
                // temperature revert to the program and the callback fire.
                mOverride = (boolean) dpValue;
                if (isRunningProgram()) {
                    mSetTemp = getCurrPeriodSetTemp();
                    if (null != mCallback) {
                        mCallback.onDeviceStateChanged(this, dpid);
                    }
                }
                break;
            case DPID_HOLD:
                // Same rule as override: recompute and notify only when no manual mode remains.
                mHold = (boolean) dpValue;
                if (isRunningProgram()) {
                    mSetTemp = getCurrPeriodSetTemp();
                    if (null != mCallback) {
                        mCallback.onDeviceStateChanged(this, dpid);
                    }
                }
                break;
            case DPID_COMFORT_HOURS:
                // A duration of 0, as sent by cancelComfort, clears comfort; unlike override and
                // hold, the callback fires either way.
                mHours = (int) dpValue;
                mComfort = mHours > 0;
                if (isRunningProgram()) {
                    mSetTemp = getCurrPeriodSetTemp();
                }
                if (null != mCallback) {
                    mCallback.onDeviceStateChanged(this, dpid);
                }
                break;
            case DPID_HOLIDAY:
                mVacation.set((int) dpValue);
                Log.i(TAG, String.format("Vacation value=0x%04x", (int) dpValue));
                if (null != mCallback) {
                    mCallback.onDeviceStateChanged(this, dpid);
                }
                break;
            case DPID_AUXILIARY_TEMP:
                mAuxiliaryTemp = (int) dpValue;
                if (null != mCallback) {
                    mCallback.onDeviceStateChanged(this, dpid);
                }
                break;
            case DPID_DEVICE_INFO:
                // The hex string must decode to at least four bytes; the new DeviceInfo replaces
                // the old one, discarding any local clearStopHeatingByFloorLimit.
                mDevInfo = new DeviceInfo(HexUtil.hexStringToBytes((String) dpValue));
                if (null != mCallback) {
                    mCallback.onDeviceStateChanged(this, dpid);
                }
                break;
            default:
                // Ids without a case here go to the base class, whose result is returned
                // unchanged.
                return super.parseDp(dpid, dpValue);
        }
        return true;
    }

    @Override
    public int parseTempData(byte... data) {
        // Big-endian signed 16-bit value in hundredths (the week program's unit), truncated to
        // tenths. 0x08,0x98 is 2200, giving 220 (22.0). 0xFF,0xF6 is -10, giving -1.
        return ((data[0] << 8) | (data[1] & 0xFF)) / 10;
    }

    @Override
    public void setPeriodsOfDay(Object dpValue) {
        // Expects 112 bytes: 7 days × 4 periods × 4 bytes. Day index j, period index i starts at
        // 16j + 4i, e.g. day index 2, period index 1 starts at byte 36.
        byte[] source = HexUtil.hexStringToBytes((String) dpValue);
        int startIndex;
        for (int j = 0; j < 7; j++) {
            mPeriodsOfWeek[j].day = j + 1;
            for (int i = 0; i < 4; ++i) {
                // each period: 2 bytes time, 2 bytes temperature * 10
                startIndex = 4 * i + 16 * j;
                // Operands are evaluated left to right, so the post-increments read bytes start
                // and start+1 as a big-endian minute count, e.g. 0x01,0x86 gives 390.
                int minutes = ((source[startIndex++] & 0xFF) << 8) | (source[startIndex++] & 0xFF);

                // Bytes start+2 and start+3 hold the temperature, which parseTempData turns into
                // tenths.
                int heatTemp = parseTempData(source[startIndex++], source[startIndex]);
                // Keys P1..P4 are written again on every decode, so each new week program updates
                // the same day objects.
                mPeriodsOfWeek[j].put(
                        "P" + (i + 1),
                        new PeriodsOfDay.TimeTemp(
                                minutes,
                                heatTemp,
                                0,
                                "c",
                                is12Hour()));
            }
        }

        // Only the first decode picks a day, using Utils.getToday() as a 1-based index; later
        // decodes keep the chosen day, whose object has just been refilled.
        if (mPeriodsOfDay == null) {
            int day = Utils.getToday();
            mPeriodsOfDay = mPeriodsOfWeek[day - 1];
        }
    }

    /**
     * Returns tenths from the program, or 0 when the day has no entry for the current period.
     */
    private int getCurrPeriodSetTemp() {
        if (mPeriodsOfDay == null) {
            int day = Utils.getToday();
            mPeriodsOfDay = mPeriodsOfWeek[day - 1];
        }
        // Periods 1..4 come from the working state; every other state gives 0.
        int curr = getCurrPeriod();
        PeriodsOfDay.TimeTemp tt = mPeriodsOfDay.get(curr);
        return null != tt ? tt.heatTemp : 0;
    }

    private boolean isCurrPeriodOff() {
        int curr = getCurrPeriod();
        if (mPeriodsOfDay == null) {
            int day = Utils.getToday();
            mPeriodsOfDay = mPeriodsOfWeek[day - 1];
        }
        PeriodsOfDay.TimeTemp tt = mPeriodsOfDay.get(curr);
        // False when the current period has no entry.
        return null != tt && tt.isPeriodOff();
    }

    @Override
    public PeriodsOfDay getPeriodsOfDay() {
        return mPeriodsOfDay;
    }

    /**
     * Inverse of setPeriodsOfDay: 8 hex chars per period, minutes then temperature (tenths) × 10.
     * For example, 390 min at 21.0 (210) gives "01860834". Each day must yield four entries in
     * P1..P4 order to keep the 224-char layout.
     */
    private String buildWeekProgram() {
        // Days are emitted in index order 0..6, the same layout setPeriodsOfDay reads back.
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < 7; ++i) {
            for (PeriodsOfDay.TimeTemp t : mPeriodsOfWeek[i].getAll()) {
                sb.append(String.format("%04x%04x", t.minutes, t.heatTemp * 10));
            }
        }

        return sb.toString();
    }

    @Override
    public void togglePower() {
        // Sends the inverse of the last reported power state; mSysOn itself changes only when data
        // point 1 comes back.
        publish(DPID_SWITCH, !mSysOn);
    }

    @Override
    public boolean isSystemOn() {
        return mSysOn;
    }

    @Override
    public boolean isHeatOn() {
        return mDevInfo.isHeating();
    }

    @Override
    public boolean stopHeatingByFloorLimit() {
        return mDevInfo.stopHeatingByFloorLimit;
    }

    /**
     * Changes only the local copy; the next data point 107 rebuilds DeviceInfo from the device's
     * bytes and can set the flag again.
     */
    public void clearStopHeatingByFloorLimit() {
        mDevInfo.stopHeatingByFloorLimit = false;
    }

    @Override
    public boolean isOverride() {
        return mOverride;
    }

    @Override
    public boolean isHold() {
        return mHold;
    }

    @Override
    public boolean isComfort() {
        return mComfort;
    }

    @Override
    public boolean isInVacation() {
        return mVacation.isInVacation();
    }

    @Override
    public int getCurrPeriod() {
        return mWorkState.currPeriod();
    }

    @Override
    public int getFloorTemp() {
        return mAuxiliaryTemp;
    }

    @Override
    public CharSequence getFormattedCurrTemp() {
        return getFormattedTemp(mCurrTemp, true);
    }

    @Override
    public CharSequence getFormattedSetTemp() {
        // The program-off marker is shown as OFF instead of a number.
        if (TUYA_PERIOD_OFF_TEMP_VALUE == mSetTemp) {
            return "OFF";
        }

        return getFormattedTemp(mSetTemp, true);
    }

    @Override
    public CharSequence getFormattedFloorTemp() {
        return getFormattedTemp(mAuxiliaryTemp, true);
    }

    @Override
    public boolean withRoomAndFloor() {
        // Needs both product bits, e.g. prodInfo 0x03; 0x02 alone is floor only and 0x01 alone
        // room only.
        return mDevInfo.isRoomSensorInstalled() && mDevInfo.isFloorSensorInstalled();
    }

    @Override
    public boolean isRoomOnly() {
        // True whenever the floor bit is clear, regardless of the room bit, so prodInfo 0 also
        // counts as room only.
        return !mDevInfo.isFloorSensorInstalled();
    }

    @Override
    public void setVacation(Vacation vacation) {
        mVacation = vacation;
    }

    @Override
    public Vacation getVacation() {
        return mVacation;
    }

    @Override
    public int getHours() {
        return mHours;
    }

    @Override
    public int[] getManualEndTime() {
        // Unlike the other DeviceInfo accessors, this one allows missing device info and returns
        // null.
        return null != mDevInfo ? mDevInfo.hourMinute() : null;
    }

    @Override
    public int getMaxTemp() {
        // Without the room sensor bit, e.g. prodInfo 0x02, the cap is the floor-only maximum.
        return mDevInfo.isRoomSensorInstalled() ? MAX_TEMP_C : MAX_TEMP_C_FLOOR_ONLY;
    }

    @Override
    public void getDayProgram(int selectProgType, int day) {
        // Ignores both arguments: the device bean's cached dps are parsed again, refreshing every
        // field and notifying mCallback per data point.
        parseDps(mDevBean.dps);
    }

    @Override
    public void publishSetOverride(Object settemp) {
        // LinkedHashMap keeps insertion order, so the override flag precedes the set temperature
        // in the command map.
        LinkedHashMap<String, Object> dps = new LinkedHashMap<>();
        dps.put(DPID_OVERRIDE, true);
        dps.put(DPID_SET_TEMP, settemp);
        publishCommands(dps);
    }

    @Override
    public void publishSetHold(Object settemp) {
        LinkedHashMap<String, Object> dps = new LinkedHashMap<>();
        dps.put(DPID_HOLD, true);
        dps.put(DPID_SET_TEMP, settemp);
        publishCommands(dps);
    }

    @Override
    public void publishSetVacation(Vacation vacation) {
        // When the vacation is not available, nothing is sent and no error is reported.
        if (vacation.isAvailable()) {
            publish(DPID_HOLIDAY, (int) vacation.getPublishData(Protocol.TY));
        }
    }

    @Override
    public void publishSetComfort(int settemp, int hour) {
        LinkedHashMap<String, Object> dps = new LinkedHashMap<>();
        dps.put(DPID_COMFORT_HOURS, hour);
        dps.put(DPID_SET_TEMP, settemp);
        publishCommands(dps);
    }

    @Override
    public void publishReqProgram(int day) {
        // program data is already held locally; just switch the shown day
        mPeriodsOfDay = mPeriodsOfWeek[day - 1];
        // day is 1..7. new Handler() binds to the calling thread's Looper, so the call must come
        // from a thread that has one.
        if (mCallback != null) {
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    mCallback.onDeviceStateChanged(TH1732WF.this, DPID_WEEK_PROGRAM);
                }
            }, 300);
        }
    }

    @Override
    public void publishSetProgram(String day, PeriodsOfDay.TimeTemp[] tts) {
        // buildPeriodsDpsValue writes tts into the local week before sending, so the local copy
        // changes ahead of any device report, and all seven days go out.
        publish(DPID_WEEK_PROGRAM, buildPeriodsDpsValue(day, tts));
    }

    @Override
    public void copyProgram(String day, final PeriodsOfDay.TimeTemp[] tts) {
        // day is a decimal string from 1 to 7; other text throws NumberFormatException.
        int weekday = Integer.parseInt(day);
        // Only the local week changes and nothing is sent, so a multi-day copy is one copyProgram
        // per target day followed by a single copyProgramFinished.
        mPeriodsOfWeek[weekday - 1].putAll(tts);

        // As in publishReqProgram, this needs a Looper on the calling thread, and mCallback must
        // be set by the time the runnable runs.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                mCallback.onDeviceStateChanged(TH1732WF.this, DPID_WEEK_PROGRAM);
            }
        }, 200);
    }

    @Override
    public void copyProgramFinished() {
        // Sends the whole week from the local days, including every copy made since the last send.
        publish(DPID_WEEK_PROGRAM, buildWeekProgram());
    }

    @Override
    public String buildPeriodsDpsValue(String day, PeriodsOfDay.TimeTemp[] tts) {
        int weekday = Integer.parseInt(day);
        // Changes the local week as a side effect before encoding.
        mPeriodsOfWeek[weekday - 1].putAll(tts);

        return buildWeekProgram();
    }

    @Override
    public void cancelOverride() {
        publish(DPID_OVERRIDE, false);
    }

    @Override
    public void cancelHold() {
        publish(DPID_HOLD, false);
    }

    @Override
    public void cancelVacation() {
        publish(DPID_HOLIDAY, 0);
    }

    @Override
    public void cancelComfort() {
        // A reported 0 makes parseDp clear mComfort.
        publish(DPID_COMFORT_HOURS, 0);
    }

    @Override
    public boolean isRunningProgram() {
        // Vacation does not enter this test; only the three manual modes stop the program.
        return !mOverride && !mHold && !mComfort;
    }

    @Override
    public boolean isKeyLock() {
        return mChildLock;
    }

    @Override
    public void publishSetChildLock(boolean onOff) {
        publish(DPID_CHILD_LOCK, onOff);
    }

    @Override
    public boolean isRoomSensorFault() {
        // Each sensor check tests one bit of the fault value, while isFault is true for any
        // nonzero value, including bits neither check covers.
        return (mFaultAlarm & SENSOR_FAULT) != 0;
    }

    @Override
    public boolean isExternalSensorFault() {
        return (mFaultAlarm & EXT_SENSOR_FAULT) != 0;
    }

    @Override
    public boolean isFault() {
        return mFaultAlarm != 0;
    }

    @Override
    public boolean canVacationReservation() {
        return false;
    }

    @Override
    public boolean isAppKeyLockSupported() {
        return true;
    }

    @Override
    public boolean canCalibrateByApp() {
        return false;
    }

    @Override
    public int getTimeAdjSpan() {
        return TIME_ADJ_SPAN;
    }

    @Override
    public int getTempAdjSpan() {
        return TEMP_C_ADJ_SPAN;
    }

    @Override
    public int getTempAdjDivider() {
        return TEMP_C_ADJ_DIVIDER;
    }

    @Override
    public String getTempUnit() {
        return "c";
    }

    @Override
    public int getTempCalibrationScale() {
        return -1;
    }

    @Override
    public boolean isVacationTempAdjustable() {
        return true;
    }

    @Override
    public int getVacationMinTemp() {
        return MIN_VACA_TEMP_C;
    }

    @Override
    public int getVacationMaxTemp() {
        return MAX_VACA_TEMP_C;
    }

    @Override
    public String getProtocol() {
        return Protocol.TY;
    }

    @Override
    public int getMaxComfortHours() {
        return MAX_COMFORT_HOURS;
    }

    @Override
    public int getMaxVacationDays() {
        return MAX_VACA_DAYS;
    }

    @Override
    public boolean isCelsiusOnly() {
        return true;
    }

    @Override
    public boolean isComfortModel() {
        return true;
    }

    @Override
    public boolean withPeriodOff() {
        return true;
    }

    /**
     * Working states reported as text by data point 14; a constant is matched only if its name
     * equals the device text after upper-casing.
     */
    protected enum WorkState {
        P1, P2, P3, P4,
        OVERRIDE,
        HOLD,
        VACATION,
        OFF,
        P1_H, P2_H, P3_H, P4_H,
        OVERRIDE_H,
        HOLD_H,
        VACATION_H,
        STOP_HEATING,
        COMFORT, COMFORT_H,
        UNKNOWN;

        static WorkState getState(String dpValue) {
            // Matching ignores the input's case, e.g. "p2" gives P2 and "comfort_h" gives
            // COMFORT_H; any other text gives UNKNOWN.
            String text = dpValue.toUpperCase();
            for (WorkState s : values()) {
                if (s.name().equals(text)) {
                    return s;
                }
            }
            return UNKNOWN;
        }

        int currPeriod() {
            // Relies on P1..P4 being the first four constants: ordinals 0..3 map to periods 1..4,
            // so P3 gives 3 and P3_H gives 0. Reordering the constants would change these results.
            int index = ordinal();

            return index >= P1.ordinal() && index <= P4.ordinal() ? index + 1 : 0;
        }
    }
}
