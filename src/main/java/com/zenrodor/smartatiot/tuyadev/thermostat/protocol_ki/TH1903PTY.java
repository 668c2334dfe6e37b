/*
 * Models one thermostat that uses the KI_V01 data-point protocol. It turns incoming data-point
 * reports into local state and turns user actions into published data-point values. Reports arrive
 * through parseDps, which hands each non-null key to parseDp. Hex payloads there are decoded into
 * the product-info, device-status and vacation objects, and most getters simply read those
 * objects. Outgoing commands are short hex strings, several of them sharing DP 103 or DP 108
 * behind a leading sub-command or mode byte. Fetching one day's program is a short exchange that
 * GetDayProgramThread runs, that each device-status report advances and that the arrival of DP 107
 * ends.
 */
package com.zenrodor.smartatiot.tuyadev.thermostat.protocol_ki;

import android.os.Parcel;
import android.os.Parcelable;
import android.util.Log;

import com.zenrodor.smartatiot.tuyadev.thermostat.PeriodsOfDay;
import com.zenrodor.smartatiot.tuyadev.thermostat.Protocol;
import com.zenrodor.smartatiot.tuyadev.thermostat.Thermostat;
import com.zenrodor.smartatiot.tuyadev.thermostat.Vacation;
import com.tuya.smart.android.common.utils.HexUtil;
import com.tuya.smart.sdk.api.IDevListener;
import com.tuya.smart.sdk.bean.DeviceBean;

import java.util.Iterator;

import org.json.JSONObject;

public class TH1903PTY extends Thermostat {
    public static final String DPID_SWITCH = "1";
    public static final String DPID_PROD_INFO = "101";
    public static final String DPID_DEV_STATUS = "102";
    public static final String DPID_SET_TPU_CAL_BST_LOCK = "103";
    public static final String DPID_SET_TEMP = "104";
    public static final String DPID_SET_PROG_TYPE = "105";
    public static final String DPID_REQ_PROGRAM = "106";
    public static final String DPID_SET_PROGRAM = "107";
    public static final String DPID_OVER_HOLD_COMF = "108";
    public static final String DPID_VACATION = "109";

    /**
     * These codes go out on DP 105 as two decimal digits and are compared against
     * mDevStatus.progType by getProgType.
     */
    public static final int PROG_TYPE_NONE = 0; // programming off
    public static final int PROG_TYPE_A_P6 = 1; // P1-P6
    public static final int PROG_TYPE_A_P4 = 2; // P1-P4
    public static final int PROG_TYPE_A_P2 = 3; // P1-P2
    public static final int PROG_TYPE_B = 4;
    public static final int PROG_TYPE_C = 5;

    /**
     * Flags for the first byte of the DP 108 value written by overHoldComfort; cancelOverride
     * sends that byte, and the rest of the value, as zero.
     */
    public static final int BIT_SET_OVER = 0x01;
    public static final int BIT_SET_HOLD = 0x02;
    public static final int BIT_SET_COMFORT = 0x04;

    //#comfort mode
    public static final int MAX_COMFORT_HOURS = 9;
    public static final int MIN_COMFORT_HOURS = 1;
    public static final int MIN_COMFORT_TEMP_F = 410;
    public static final int MIN_COMFORT_TEMP_C = 50;
    public static final int MAX_COMFORT_TEMP_F = 820;
    public static final int MAX_COMFORT_TEMP_C = 280;

    //vacation
    public static final int MAX_VACA_DAYS = 365;

    /**
     * The Celsius or Fahrenheit minimum is what getVacationMinTemp returns as the vacation lower
     * bound.
     */
    protected static final int MIN_TEMP_F = 410;
    protected static final int MIN_TEMP_C = 50;
    protected static final int MAX_TEMP_F = 950;
    protected static final int MAX_TEMP_C = 350;
    /**
     * TIME_ADJ_SPAN is the number of minutes per unit, both in the DP 108 duration byte and in
     * mDevStatus.hours.
     */
    protected static final int TEMP_F_ADJ_SPAN = 10;
    protected static final int TEMP_C_ADJ_SPAN = 5;
    protected static final int TIME_ADJ_SPAN = 10;
    protected static final int TEMP_F_ADJ_DIVIDER = 1;
    protected static final int TEMP_C_ADJ_DIVIDER = 2;

    private static final String TAG = "TH1903PTY";

    public static final Parcelable.Creator<Thermostat> CREATOR = new Parcelable.Creator<Thermostat>() {

        public TH1903PTY createFromParcel(Parcel source) {
            return new TH1903PTY(source);
        }

        public Thermostat[] newArray(int size) {
            return new Thermostat[size];
        }
    };

    protected boolean mSysOn;
    protected DeviceStatus mDevStatus;
    /**
     * Non-null only while a day-program request is in progress; parseDp advances it on each
     * device-status report and drops it once DP 107 arrives.
     */
    protected GetDayProgramThread mGetDayProgram;
    protected Vacation mVacation;
    protected PeriodsOfDay mPeriodsOfDay;
    protected ProductInfo mProdInfo;


    protected TH1903PTY(Parcel src) {
        super(src);

        mProdInfo = new ProductInfo();
        mDevStatus = new DeviceStatus(this);
        mVacation = new Vacation();

        // Serialized objects come back in the order they were written, so these three reads must
        // match the write order in writeToParcel exactly.
        mDevStatus = (DeviceStatus) src.readSerializable();
        mVacation = (Vacation) src.readSerializable();
        mProdInfo = (ProductInfo) src.readSerializable();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);

        // Keep this order in step with the reads in the Parcel constructor.
        dest.writeSerializable(mDevStatus);
        dest.writeSerializable(mVacation);
        dest.writeSerializable(mProdInfo);
    }

    @Override
    public void copyParcelData(Thermostat parceledTh) {
        super.copyParcelData(parceledTh);

        TH1903PTY th = (TH1903PTY)parceledTh;
        mProdInfo = th.mProdInfo;
        mDevStatus = th.mDevStatus;
        mVacation = th.mVacation;
        // The status object was built holding a reference to its owning thermostat, so after being
        // taken from the parceled instance it is rebound to this one.
        mDevStatus.setThermostat(this); // important
    }


    public TH1903PTY(DeviceBean devBean, IDevListener listener) {
        super(devBean, listener);

        mProdInfo = new ProductInfo();
        mDevStatus = new DeviceStatus(this);
        mVacation = new Vacation();
    }

    @Override
    protected void parseDps(JSONObject jsonObj) {
        Log.i(TAG, "parseDps(), " + jsonObj.toString());

        // dpid is declared outside the loop so the catch can log which key failed; any exception
        // also stops processing of the keys that follow.
        String dpid = null;
        try {
            for (Iterator<String> it = jsonObj.keys(); it.hasNext(); ) {
                dpid = it.next();
                // Null values are skipped, because JSONObject.get would return its NULL marker and
                // the casts in parseDp would reject it.
                if (!jsonObj.isNull(dpid))
                    parseDp(dpid, jsonObj.get(dpid));
            }
        } catch (Exception e) {
            Log.e(TAG, "dpid="+dpid+", " + e.toString());
        }
    }


    @Override
    protected boolean parseDp(String dpid, Object val) {
        // Handled data points return true and any other id falls through to the parent's parseDp,
        // whose result is returned; product info alone updates state without notifying the
        // callback.
        switch (dpid) {
            case DPID_SWITCH:
                mSysOn = (Boolean)val;
                if (mCallback != null) mCallback.onDeviceStateChanged(this, dpid);
                break;

            case DPID_PROD_INFO: {
                mProdInfo.set(HexUtil.hexStringToBytes((String) val));
                break;
            }

            case DPID_DEV_STATUS: {
                mDevStatus.set(HexUtil.hexStringToBytes((String) val));

                // advance the pending day-program request, if any
                if (mGetDayProgram != null)
                    mGetDayProgram.runNext();

                if (mCallback != null) mCallback.onDeviceStateChanged(this, dpid);
                break;
            }

            case DPID_SET_PROGRAM:
                setPeriodsOfDay(val);
                // Receiving a day's program ends the request exchange, so later status reports no
                // longer advance it.
                if (mGetDayProgram != null) mGetDayProgram = null;
                if (mCallback != null) mCallback.onDeviceStateChanged(this, dpid);
                break;

            case DPID_VACATION:
                mVacation.set(HexUtil.hexStringToBytes((String) val));
                if (mCallback != null) mCallback.onDeviceStateChanged(this, dpid);
                break;

            default:
                return super.parseDp(dpid, val);
        }

        return true;
    }


    public boolean isSystemOn() {
        return mSysOn;
    }

    public boolean isHeatOn() {
        return mDevStatus.isHeatCoolOn();
    }

    public boolean isOverride() {
        return mDevStatus.isOverride();
    }

    public boolean isHold() {
        return mDevStatus.isHold();
    }

    public boolean isComfort() {
        return mDevStatus.isComfort();
    }

    public boolean isSetback() {
        return mDevStatus.isSetBackOn();
    }


    public boolean isCelsius() {
        return !mDevStatus.isFahrenheit();
    }


    public boolean isCelsiusOnly() {
        return mProdInfo.isCelsiusOnly();
    }


    public boolean isInVacation() {
        return mVacation.isInVacation();
    }


    public boolean isVacationReserved() {
        return mVacation.isInReservation();
    }


    public boolean withSystemMode() {
        return mProdInfo.withSystemMode();
    }


    public boolean withRoomAndFloor() {
        return mProdInfo.roomFloorMode() == ProductInfo.ROOM_AND_FLOOR;
    }


    public boolean isRunningProgram() {
        // The program counts as running only when the device is online and powered with neither
        // override nor hold active; comfort and setback do not affect the result.
        return isOnline() && isSystemOn() && !isOverride() && !isHold();
    }


    public int getVacationMinTemp() {
        return isCelsius() ? MIN_TEMP_C : MIN_TEMP_F;
    }


    public int getVacationMaxTemp() {
        return mDevStatus.isFahrenheit() ? MAX_VACA_TEMP_F : MAX_VACA_TEMP_C;
    }


    public void togglePower() {
        // Sends the opposite of the last reported switch state; mSysOn itself changes only when DP
        // 1 is reported back.
        publish(DPID_SWITCH, !mSysOn);  // toggle on/off
    }


    public int parseTempData(byte... data) {
        // Builds a big-endian 16-bit value in which the high byte keeps its sign and the low byte
        // is masked to count as unsigned, so {0x00, 0xC8} gives 200 and {0xFF, 0xF6} gives -10.
        return (data[0] << 8) | (data[1] & 0xff);
    }


    public int getOperationMode() {
        return mDevStatus.opMode;
    }


    public int getFanMode() {
        return mDevStatus.fanMode();
    }


    public int getFanSpeed() {
        return mDevStatus.fanSpeed();
    }


    public int getCurrPeriod() {
        return mDevStatus.currPeriod;
    }


    public CharSequence getFormattedCurrTemp() {
        return Thermostat.getFormattedTemp(mCurrTemp, isCelsius(), mCurrTemp < 1000);
    }


    public CharSequence getFormattedSetTemp() {
        return Thermostat.getFormattedTemp(mSetTemp, isCelsius());
    }


    public Vacation getVacation() {
        return mVacation;
    }


    public int getHours() {
        // mDevStatus.hours counts 10-minute steps, and integer division drops the remainder, so 20
        // steps are 200 minutes and give 3.
        int minutes = mDevStatus.hours * 10;
        return minutes / 60;
    }


    public String tempToRaw(int temp) {
        // Writes four hex digits, high byte first, so 200 gives "00c8".
        return String.format("%02x%02x", temp >> 8, temp & 0xff);
    }


    public void publishReqProgram(int day) {
        // The day goes out as two decimal digits, so 3 becomes "03".
        publish(DPID_REQ_PROGRAM, String.format("%02d", day));
    }


    public void publishSetProgram(String day, PeriodsOfDay.TimeTemp[] programs) {
        publish(DPID_SET_PROGRAM, buildPeriodsDpsValue(day, programs));
    }


    public void copyProgram(String day, final PeriodsOfDay.TimeTemp[] programs) {
        String dpsVal = buildPeriodsDpsValue(day, programs);
        Log.i(TAG, dpsVal);

        publish(DPID_SET_PROGRAM, dpsVal);
    }


    /**
     * The value is "0" plus day, then 6 bytes per period: hour, minute, heat temperature (2
     * bytes) and cool temperature (2 bytes). For example, day "3" with 06:30, heat 200 and cool
     * 260 gives "03061e00c80104".
     */
    protected String buildPeriodsDpsValue(String day, PeriodsOfDay.TimeTemp[] programs) {
        StringBuilder buff = new StringBuilder();
        buff.append("0").append(day); // 03 mon

        for (int i = 0; i < programs.length; i++) {
            // The minutes since midnight are split into an hour byte and a minute byte, so 390
            // becomes 6 and 30.
            int h = programs[i].minutes / 60; // hour
            int mins = programs[i].minutes % 60; // min both 1 byte
            buff.append(String.format("%02x%02x%04x%04x", h, mins, programs[i].heatTemp, programs[i].coolTemp));
        }

        return buff.toString();
    }


    public PeriodsOfDay getPeriodsOfDay() {
        return mPeriodsOfDay;
    }


    public void setPeriodsOfDay(Object val) {
        // A fresh PeriodsOfDay replaces the old one on every report, so periods from a previous
        // day never carry over.
        mPeriodsOfDay = new PeriodsOfDay();

        byte[] pbs = HexUtil.hexStringToBytes((String) val);
        // Reverses buildPeriodsDpsValue: the first byte is the day, then each 6-byte group holds
        // the hour, the minute, a two-byte heat temperature and a two-byte cool temperature.
        mPeriodsOfDay.day = pbs[0];
        for (int i = 1; i < pbs.length; ) {
            int min = pbs[i++] * 60;
            min = min + pbs[i++];

            byte[] bs = new byte[2];
            bs[0] = pbs[i++];
            bs[1] = pbs[i++];
            int heatTemp = parseTempData(bs);

            bs[0] = pbs[i++];
            bs[1] = pbs[i++];
            int coolTemp = parseTempData(bs);

            // After the first group i is 7, and 7 / 6 gives "P1"; after the second it is 13 and
            // gives "P2", so names follow group order.
            String name = "P" + (i / 6);
            mPeriodsOfDay.put(name, new PeriodsOfDay.TimeTemp(min, heatTemp, coolTemp, mTempUnit, is12Hour()));
        }
    }

    @Override
    public void setTempUnit(String tempUnit) {
        // Only stores the unit locally; publishSetTempUnit is what sends a unit to the device.
        mTempUnit = tempUnit;
    }


    public void publishSetTempUnit(String tempUnit) {
        // Sub-command 00 of DP 103 carries the unit: "c" sends "0000", and any other value, null
        // included, sends "0001".
        int value = "c".equals(tempUnit) ? 0 : 1;
        publish(DPID_SET_TPU_CAL_BST_LOCK, String.format("00%02x", value));
    }


    public void setVacation(Vacation vacation) {
        mVacation = vacation;
    }


    public void publishSetVacation(Vacation vacation) {
        // A vacation that is not available publishes nothing; otherwise its payload is built with
        // this thermostat's protocol name passed in.
        if (!vacation.isAvailable()) {
            return;
        }

        String value = (String)vacation.getPublishData(getProtocol());
        Log.i(TAG, "Vacation= " + value);

        publish(DPID_VACATION, value);
    }


    public void publishSetChildLock(boolean isLock) {
        int value = isLock ? 1 : 0;
        // Sub-command 03 of DP 103 carries the lock: locking sends "0301" and unlocking sends
        // "0300".
        publish(DPID_SET_TPU_CAL_BST_LOCK, String.format("03%02x", value));
    }


    public int getProgType() {
        // Only P6 and P4 are reported as themselves; P2, B, C and any unknown code all read as
        // PROG_TYPE_NONE.
        int progType = mDevStatus.progType;
        return PROG_TYPE_A_P6 == progType ? PROG_TYPE_A_P6 : PROG_TYPE_A_P4 == progType ? PROG_TYPE_A_P4 : PROG_TYPE_NONE;
    }


    public void setProgType(int progType) {
        // Changes local state only; nothing is published.
        mDevStatus.progType = progType;
    }


    public int getTempAdjSpan() {
        return isCelsius() ? TEMP_C_ADJ_SPAN : TEMP_F_ADJ_SPAN;
    }


    public int getTempCalibrationScale() {
        return mDevStatus.getCalibrationScale();
    }


    public int getTempAdjDivider() {
        return isCelsius() ? TEMP_C_ADJ_DIVIDER : TEMP_F_ADJ_DIVIDER;
    }


    public int[] getManualEndTime() {
        return mDevStatus.manualEndTime();
    }


    public void reqProgData(int day) {
        publish(TH1903PTY.DPID_REQ_PROGRAM, String.format("%02d", day));
    }


    public void publishSetComfort(int temp, int hours) {
        overHoldComfort(BIT_SET_COMFORT, temp, hours);
    }


    public void publishSetOverride(Object temp) {
        overHoldComfort(BIT_SET_OVER, (Integer) temp, 0);
    }


    public void publishSetHold(Object temp) {
        overHoldComfort(BIT_SET_HOLD, (Integer) temp, 0);
    }


    private void overHoldComfort(int mode, int destTemp, int hours) {
        // Packs four bytes: the mode flag, the target temperature high then low, and the duration
        // in 10-minute steps. Comfort at 220 for 2 hours gives 04 00 DC 0C, and 9 hours at most is
        // 54 steps, which fits one byte.
        byte[] pbs = new byte[4];
        pbs[0] = (byte)mode;
        pbs[1] = (byte)(destTemp >> 8);
        pbs[2] = (byte)(destTemp & 0xff);
        pbs[3] = (byte)((hours * 60) / TIME_ADJ_SPAN);   // hours

        publish(DPID_OVER_HOLD_COMF, HexUtil.bytesToHexString(pbs));
    }


    public void publishSetCalibration(int sel) {
        // Selector 8 means no offset, and each step away from it is one adjustment span. In
        // Fahrenheit, 10 gives 20 and sends "0114"; in Celsius, 6 gives -10, which as a byte
        // formats as "01f6".
        byte degrees = (byte)(mDevStatus.isFahrenheit() ? (sel - 8) * TEMP_F_ADJ_SPAN  : (sel - 8) * TEMP_C_ADJ_SPAN);
        publish(DPID_SET_TPU_CAL_BST_LOCK, String.format("01%02x", degrees));
    }


    public void cancelComfort() {
        // Comfort, override and hold all cancel through the same all-zero DP 108 value.
        cancelOverride();
    }


    public void cancelOverride() {
        publish(DPID_OVER_HOLD_COMF, "00000000");
    }


    public void cancelHold() {
        cancelOverride();
    }


    public void cancelVacation() {
        publish(TH1903PTY.DPID_VACATION, "0000000000000000000000");
    }


    public void getDayProgram(int progType, int day) {
        // Replaces any request already in progress. start() runs the first step on the new thread,
        // and later steps run on whichever thread calls parseDp.
        mGetDayProgram = new GetDayProgramThread(this, progType, day);
        mGetDayProgram.start();
    }


    public boolean is12Hour() {
        return mDevStatus.is12Hour();
    }


    public boolean stopHeatingByFloorLimit() {
        return mDevStatus.isFloorLimitOn();
    }


    public boolean isFloorOnly() {
        return mProdInfo.roomFloorMode() == ProductInfo.FLOOR_ONLY;
    }

    public boolean isOpVent() {
        return mDevStatus.isOpVent();
    }

    public boolean isHeatModeEnabled() {
        return mDevStatus.isHeatModeEnabled();
    }

    public boolean isCoolModeEnabled() {
        return mDevStatus.isCoolModeEnabled();
    }

    public boolean isAutoModeEnabled() {
        return mDevStatus.isAutoModeEnabled();
    }

    public boolean isVentModeEnabled() {
        return mDevStatus.isVentModeEnabled();
    }

    public boolean isAppKeyLockSupported() {
        return mProdInfo.isAppKeyLockSupported();
    }

    public boolean isKeyLock() {
        return mDevStatus.isKeyLock();
    }


    public int getProtocolVersion() {
        return mProdInfo.protocolVer;
    }


    public boolean isFanCoil() {
        return mProdInfo.isFanCoil();
    }

    @Override
    public boolean isFanSpeed3Stage() {
        return mProdInfo.isFanSpeed3Stage();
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
    public String getProtocol() {
        return Protocol.KI_V01;
    }

    @Override
    public int getTimeAdjSpan() {
        return TIME_ADJ_SPAN;
    }

    @Override
    public boolean isComfortModel() {
        return true;
    }

    @Override
    public boolean isVacationTempAdjustable() {
        return true; // protocol ki_v01 with vacation temperature setpoint adjustable
    }


    // Requests one day's program: sets the program type first (unless type C), then asks for the day
    public class GetDayProgramThread extends Thread {
        int progType;
        /**
         * Step 0 publishes the program type and step 1 requests the day; any higher step does
         * nothing.
         */
        int step;
        int day;    // 01 ~ 07
        Thermostat th;

        public GetDayProgramThread(Thermostat th, int progType, int day) {
            this.day = day;
            this.th = th;
            this.progType = progType;
            // PROG_TYPE_C starts at step 1, which skips setting the program type and asks for the
            // day at once.
            this.step = (PROG_TYPE_C == progType) ? 1 : 0;
        }

        public void runNext() {
            // The step advances even when offline, so a report that arrives offline moves the
            // exchange on without sending anything.
            step ++;
            // run() is called directly here rather than through start(), so the step executes on
            // the caller's thread.
            run();
        }

        public void run() {
            if (!th.isOnline()) return;

            switch (step) {
                case 0:
                    // 1. Settings programType
                    th.publish(TH1903PTY.DPID_SET_PROG_TYPE, String.format("%02d", progType));
                    break;
                case 1:
                    th.publish(TH1903PTY.DPID_REQ_PROGRAM, String.format("%02d", day));
                    break;
            }
        }
    }
}
