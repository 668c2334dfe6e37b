/*
 * Drives a Tuya thermostat by turning data-point (dp) values into fields and encoding commands
 * back into dp values. Incoming JSON goes through parseDps to parseDp: the device-info hex string
 * is unpacked into a bit field, product type, boost hours, vacation, current period and
 * temperatures, and program data is unpacked into a PeriodsOfDay. Fetching a day program takes two
 * steps: getDayProgram starts a GetDayProgramThread that publishes the device type, and the
 * device's echo of that dp calls runNext to request the day. The program-data reply then clears
 * the pending fetch. Across a Parcel it keeps the superclass state, then product type, calibration
 * scale and vacation, in that order.
 */
package com.zenrodor.smartatiot.tuyadev.thermostat.protocol_th1252_v3_3;

import android.os.Parcel;
import android.os.Parcelable;
import android.util.Log;

import com.zenrodor.smartatiot.tuyadev.thermostat.PeriodsOfDay;
import com.zenrodor.smartatiot.tuyadev.thermostat.ProgType;
import com.zenrodor.smartatiot.tuyadev.thermostat.Protocol;
import com.zenrodor.smartatiot.tuyadev.thermostat.Thermostat;
import com.zenrodor.smartatiot.tuyadev.thermostat.Vacation;
import com.tuya.smart.android.common.utils.HexUtil;
import com.tuya.smart.sdk.api.IDevListener;
import com.tuya.smart.sdk.bean.DeviceBean;

import java.util.Iterator;
import java.util.LinkedHashMap;

import org.json.JSONObject;

public class TH1510TY extends Thermostat {
    private static final String TAG = "TH1510TY";

    public static final String DPID_SWITCH = "1";
    public static final String DPID_REQ_DEV_INFO =  "101";
    public static final String DPID_REQ_PROGRAM =   "102";
    public static final String DPID_DEV_INFO =      "103";
    public static final String DPID_PROG_DATA =     "104";
    public static final String DPID_SET_PROGRAM =   "110";
    public static final String DPID_DEV_TYPE =      "111";
    public static final String DPID_HOLD =          "108";
    public static final String DPID_OVERRIDE =      "109";
    public static final String DPID_BOOST = "105";
    public static final String DPID_SET_VACATION = "112";

    public static final String DPID_CALIBRATE = "106";
    public static final String DPID_TEMP_UNIT =     "17";
    /**
     * Masks on mInfo, the first device-info byte; for example an info byte of 0x45 sets system on
     * (0x01), heat on (0x04) and hold (0x40).
     */
    public static final int INFO_BIT_SYSTEM_ON = 0x01;

    public static final int INFO_BIT_OVERRIDE = 0x10;


    /**
     * Product type codes, as sent on DPID_DEV_TYPE and as read from byte 1 of the device info.
     */
    public static final int PRODUCT_TYPE_6_PERIODS = 1;
    public static final int PRODUCT_TYPE_3_SET_TEMP = 2;
    public static final int PRODUCT_TYPE_4_PERIODS = 3;

    public static final int INFO_BIT_HEAT_ON = 0x04;
    public static final int INFO_BIT_ANTI_FREEZE = 0x02;
    public static final int INFO_BIT_TEMP_UNIT_F = 8;
    public static final int INFO_BIT_HOLD = 0x40;
    public static final int INFO_BIT_VACATION_POWER = 0x20;

    /**
     * Rebuilds instances through the Parcel constructor, so the read order there must match
     * writeToParcel.
     */
    public static final Parcelable.Creator<Thermostat> CREATOR = new Parcelable.Creator<Thermostat>() {
        @Override
        public TH1510TY createFromParcel(Parcel source) {
            return new TH1510TY(source);
        }

        @Override
        public Thermostat[] newArray(int size) {
            return new Thermostat[size];
        }
    };

    /**
     * Holds the state of one program fetch: step 0 publishes the layout type and step 1 requests
     * the day.
     */
    public class GetDayProgramThread extends Thread {
        Thermostat th;
        int devType;
        int step = 0;
        int day;

        public GetDayProgramThread(Thermostat th, int selectProgType, int day) {
            this.day = day;
            this.th = th;
            // program type 2 selects the 4-periods layout
            if (ProgType.P4 == selectProgType)
                devType = PRODUCT_TYPE_4_PERIODS;
            else
                devType = PRODUCT_TYPE_6_PERIODS;
        }

        /**
         * Runs on the caller's thread, which is the one delivering the DPID_DEV_TYPE echo, not on
         * a new thread; calls after step 1 publish nothing, because the switch has no later case.
         */
        public void runNext() {
            step++;
            run();
        }


        @Override
        public void run() {
            // When offline nothing is published, and mGetDayProgram stays set until program data
            // arrives.
            if (!th.isOnline()) {
                return;
            }

            switch (step) {
                case 0:
                    th.publish(DPID_DEV_TYPE, devType);
                    break;

                case 1:
                    th.publish(DPID_REQ_PROGRAM, day);
                    break;
            }
        }
    }

    protected GetDayProgramThread mGetDayProgram;
    protected int mProductType;
    protected PeriodsOfDay mPeriodsOfDay;
    protected int mCurrPeriod;
    protected int mInfo;
    protected int mTempCalScale;
    protected int mBoostHours;
    protected Vacation mVacation = new Vacation();

    protected TH1510TY(Parcel in) {
        super(in);
        mProductType = in.readInt();
        mTempCalScale = in.readInt();
        mVacation = (Vacation) in.readSerializable();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeInt(mProductType);
        dest.writeInt(mTempCalScale);
        dest.writeSerializable(mVacation);
    }

    @Override
    public void copyParcelData(Thermostat data) {
        super.copyParcelData(data);
        // The product type, the calibration scale and the vacation are copied.
        TH1510TY ty = (TH1510TY) data;
        mProductType = ty.mProductType;
        mTempCalScale = ty.mTempCalScale;
        // Assigns the same Vacation reference, so later set calls through either instance change
        // both.
        mVacation = ty.mVacation;
    }

    public TH1510TY(DeviceBean deviceBean, IDevListener devListener) {
        super(deviceBean, devListener);
    }

    /**
     * Returns tenths of a degree, with the decimal taking the sign of the integer byte; for
     * example integer -2 and decimal 5 give -25, and 21 and 5 give 215.
     */
    public int getTemp(byte integer, byte decimal) {
        if (integer >= 0)
            return integer * 10 + decimal;
        else
            return integer * 10 - decimal;
    }

    @Override
    public boolean isVacationTempAdjustable() {
        return false;
    }

    @Override
    public int getTimeAdjSpan() {
        return TIME_ADJ_SPAN;
    }

    public boolean isFahrenheit(final int info) {
        return (info & INFO_BIT_TEMP_UNIT_F) == INFO_BIT_TEMP_UNIT_F;
    }

    /**
     * Needs at least 17 bytes, since index 16 is read; a shorter value throws, and parseDps
     * catches and logs that. Bytes 12 to 15 are not read.
     */
    public void parseDeviceInfo(Object devInfo) {
        Log.d(TAG, "parseDeviceInfo(), info=" + devInfo);
        byte[] bytes = HexUtil.hexStringToBytes((String) devInfo);
        // The byte is sign-extended, but every mask tests only low bits, so a value such as 0x81
        // still reads as system on.
        mInfo = bytes[0];

        mProductType = bytes[1];
        mBoostHours = bytes[2];

        mVacation.set(bytes[3], bytes[4], bytes[5], bytes[6]);

        // A period of 0 is ignored, so only a nonzero change updates mCurrPeriod and resets
        // notifications.
        boolean changed = bytes[7] != 0 && mCurrPeriod != bytes[7];
        if (changed) {
            mCurrPeriod = bytes[7];
            clearNotified();
        }

        mSetTemp = getTemp(bytes[8], bytes[9]);
        mCurrTemp = getTemp(bytes[10], bytes[11]);
        mTempCalScale = bytes[16];
        mTempUnit = isFahrenheit(mInfo) ? "f" : "c";

        mVacation.setAntiFreeze((INFO_BIT_ANTI_FREEZE & mInfo) == INFO_BIT_ANTI_FREEZE);
    }

    @Override
    public void setPeriodsOfDay(Object progData) {
        mPeriodsOfDay = new PeriodsOfDay();
        byte bytes[] = HexUtil.hexStringToBytes((String) progData);
        mPeriodsOfDay.day = bytes[0];
        // each period is 3 bytes: hour(5 bits) | tens of minutes(3 bits), temp integer, temp decimal
        for(int i=1; i < bytes.length;) {
            // The 0x1f mask drops the sign extension of bytes at 0x80 or above.
            int minutes = ((bytes[i]>>3) & 0x1f) * 60;
            minutes += (bytes[i++] & 0x07) * 10;

            int temp = parseTempData(bytes[i++], bytes[i++]);

            mPeriodsOfDay.put("P" + i/3, new PeriodsOfDay.TimeTemp(minutes, temp, 0, mTempUnit, is12Hour()));
        }
    }

    @Override
    public PeriodsOfDay getPeriodsOfDay() {
        return mPeriodsOfDay;
    }

    @Override
    public String tempToRaw(int temp) {
        // Encodes integer and decimal as two hex bytes; for example 215 becomes "1505".
        return String.format("%02x%02x", temp/10, temp%10);
    }

    @Override
    public void parseDps(JSONObject data) {
        Log.i(TAG, "parseDps(), " + data.toString());
        String dpid = null;
        try {
            // One try covers the whole loop, so an exception in one dp skips the keys after it,
            // and the log names the failing dpid.
            for (Iterator iter = data.keys(); iter.hasNext(); ) {
                dpid = (String) iter.next();
                if (data.isNull(dpid))
                    continue;

                parseDp(dpid, data.get(dpid));
            }
        } catch (Exception e) {
            Log.e(TAG, "dpid=" + dpid + ", " + e.toString());
        }
    }

    @Override
    protected boolean parseDp(String dpid, Object dp) {
        switch (dpid) {
            case DPID_DEV_INFO:
                parseDeviceInfo(dp);
                if (mCallback != null) {
                    mCallback.onDeviceStateChanged(this, dpid);
                }
                break;
            case DPID_PROG_DATA:
                setPeriodsOfDay(dp);
                // Program data ends the fetch, so a later device-type echo no longer calls
                // runNext.
                if (null != mGetDayProgram)
                    mGetDayProgram = null;

                if (mCallback != null) {
                    mCallback.onDeviceStateChanged(this, dpid);
                }
                break;

            case DPID_DEV_TYPE:
                // The device echoing the type moves a pending fetch from step 0 to the day
                // request.
                if (null != mGetDayProgram)
                    mGetDayProgram.runNext();
                break;

            case DPID_REQ_DEV_INFO:
            case DPID_REQ_PROGRAM:
            case DPID_SWITCH:
            case DPID_TEMP_UNIT:
            case DPID_OVERRIDE:
            case DPID_BOOST:
            case DPID_CALIBRATE:
            case DPID_SET_PROGRAM:
            case DPID_HOLD:
                break;

            case DPID_SET_VACATION:
                // Bytes 5 and 6 give the vacation temperature as integer*10+decimal. A shorter
                // value, such as the 5-byte "0000000000" from cancelVacation, leaves the
                // temperature unchanged.
                byte[] bytes = HexUtil.hexStringToBytes((String) dp);
                if (bytes.length > 6)
                    mVacation.setTemp(bytes[5] * 10 + bytes[6]);
                break;

            default:
                return super.parseDp(dpid, dp);
        }

        return true;
    }

    @Override
    public boolean isSystemOn() {
        return INFO_BIT_SYSTEM_ON == (mInfo & INFO_BIT_SYSTEM_ON);
    }

    @Override
    public boolean isOverride() {
        return INFO_BIT_OVERRIDE == (mInfo & INFO_BIT_OVERRIDE);
    }

    @Override
    public void togglePower() {
        // Sends the opposite of the current system-on bit, so the result depends on the last
        // device info parsed.
        publish(DPID_SWITCH, !isSystemOn());
    }

    @Override
    public int parseTempData(byte... bytes) {
        int temp = bytes[0] * 10;
        if (temp >= 0)
            temp += bytes[1];
        else
            temp -= bytes[1];
        return temp;
    }

    @Override
    public CharSequence getFormattedCurrTemp() {
        return Thermostat.getFormattedTemp(mCurrTemp, isCelsius());
    }

    @Override
    public CharSequence getFormattedSetTemp() {
        return Thermostat.getFormattedTemp(mSetTemp, isCelsius());
    }

    @Override
    public void getDayProgram(int selectProgType, int day) {
        mGetDayProgram = new GetDayProgramThread(this, selectProgType, day);
        mGetDayProgram.start();
    }

    @Override
    public int getCurrPeriod() {
        return mCurrPeriod;
    }

    public int getTempAdjScale() {
        return mTempCalScale;
    }

    // program type: 1 = 6 periods, 2 = 4 periods, 0 = none
    @Override
    public int getProgType()
    {
        // Product type 2 (three set temperatures) and unknown codes map to 0.
        return mProductType == PRODUCT_TYPE_6_PERIODS ? ProgType.P6 :
                (mProductType == PRODUCT_TYPE_4_PERIODS ? ProgType.P4 : 0);
    }

    @Override
    public void setProgType(int progType) {
        // Other values leave mProductType unchanged.
        if (ProgType.P4 == progType)
            mProductType = PRODUCT_TYPE_4_PERIODS;
        else if (ProgType.P6 == progType)
            mProductType = PRODUCT_TYPE_6_PERIODS;
    }

    @Override
    public boolean isHold() {
        return INFO_BIT_HOLD == (mInfo & INFO_BIT_HOLD);
    }

    @Override
    public boolean isBoost() {
        return mBoostHours != 0;
    }

    @Override
    public boolean isInVacation() {
        return mVacation.isInVacation();
    }



    @Override
    public boolean isVacationReserved() {
        return mVacation.isInReservation();
    }

    @Override
    public boolean isHeatOn() {
        return INFO_BIT_HEAT_ON == (mInfo & INFO_BIT_HEAT_ON);
    }

    @Override
    public boolean isCelsius() {
        return mTempUnit.equals("c");
    }

    public boolean isAntiFreezeOn() {
        // Anti-freeze is read as heating while the system is switched off.
        return !isSystemOn() & isHeatOn();
    }

    @Override
    public void publishSetTempUnit(String unit) {
        publish(DPID_TEMP_UNIT, unit);
    }

    @Override
    public void setVacation(Vacation vacation) {
        mVacation = vacation;
    }

    @Override
    public void publishSetVacation(Vacation vacation) {
        // A vacation that is not available publishes nothing.
        if (vacation.isAvailable()) {
            String dataStr = (String)vacation.getPublishData(Protocol.TH1252_V3_3);
            Log.i(TAG, "Vacation= " + dataStr);
            publish(DPID_SET_VACATION, dataStr);
        }
    }

    @Override
    public void publishReqProgram(int day) {
        publish(DPID_REQ_PROGRAM, day);
    }

    @Override
    public void publishSetProgram(String day, PeriodsOfDay.TimeTemp[] periodsOfDay) {
        publish(DPID_SET_PROGRAM, buildPeriodsDpsValue(day, periodsOfDay));
    }

    @Override
    public void copyProgram(String day, final PeriodsOfDay.TimeTemp[] periodsOfDay) {

        String dps = buildPeriodsDpsValue(day, periodsOfDay);
        Log.i(TAG, dps);
        publish(DPID_SET_PROGRAM, dps);
    }

    @Override
    protected String buildPeriodsDpsValue(String day, PeriodsOfDay.TimeTemp[] periodsOfDay) {
        // Packs the day after a leading "0", then three bytes per period, the reverse of
        // setPeriodsOfDay. For example day "3" with 450 minutes and 205 gives "03" + "3b1405".
        // Minutes are cut down to tens, so 455 encodes like 450.
        StringBuilder builder = new StringBuilder();
        builder.append("0");
        builder.append(day);
        for (int i=0; i < periodsOfDay.length; i++) {
            builder.append(String.format("%02x%02x%02x",
                        (periodsOfDay[i].minutes/60 << 3) | ((periodsOfDay[i].minutes % 60) / 10),
                        periodsOfDay[i].heatTemp/10, periodsOfDay[i].heatTemp%10));
        }
        return builder.toString();
    }

    @Override
    public Vacation getVacation() {
        return mVacation;
    }

    @Override
    public int getHours() {
        return mBoostHours;
    }

    @Override
    public int getTempAdjDivider() {
        return isCelsius() ? TEMP_C_ADJ_DIVIDER : TEMP_F_ADJ_DIVIDER;
    }

    @Override
    public int getTempAdjSpan() {
        return isCelsius() ? TEMP_C_ADJ_SPAN : TEMP_F_ADJ_SPAN;
    }

    @Override
    public int getTempCalibrationScale() {
        return mTempCalScale;
    }

    //The device type: 1 means 6 periods/day, 2 means 3 temperature without period,
    //                  3 means 4 periods/day.
    @Override
    public void reqProgData(int day) {
        LinkedHashMap<String, Object> map = new LinkedHashMap<>();
        // LinkedHashMap keeps the device type ahead of the day request in iteration order.
        map.put(DPID_DEV_TYPE, mProductType);
        map.put(DPID_REQ_PROGRAM, day);
        publishCommands(map);
    }

    @Override
    public void publishSetBoost(int hours) {
        publish(DPID_BOOST, hours);
    }

    @Override
    public void publishSetOverride(Object temp) {
        // The argument must be an Integer in tenths, or the cast throws.
        publish(DPID_OVERRIDE, tempToRaw((int)temp));
    }

    @Override
    public void publishSetHold(Object temp) {
        publish(DPID_HOLD, tempToRaw((int)temp));
    }

    @Override
    public void publishSetCalibration(int scale) {
        publish(DPID_CALIBRATE, scale);
    }

    @Override
    public void cancelBoost() {
        publish(DPID_BOOST, 0);
    }

    @Override
    public void cancelOverride() {
        publish(DPID_OVERRIDE, "ffff");
    }

    @Override
    public void cancelHold() {
        publish(DPID_HOLD, "ffff");
    }

    @Override
    public void cancelVacation() {
        publish(DPID_SET_VACATION, "0000000000");
    }

    @Override
    public boolean isRunningProgram() {
        // A program counts as running only when the device is online, switched on, and has neither
        // override nor hold set.
        return isOnline() && isSystemOn() && !isOverride() && !isHold();
    }

    @Override
    public int getMaxVacationDays() {
        return MAX_VACA_DAYS;
    }

    @Override
    public String getProtocol()
    {
        return Protocol.TH1252_V3_3_1;
    }
}
