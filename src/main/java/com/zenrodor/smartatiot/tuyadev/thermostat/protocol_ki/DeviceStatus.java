/*
 * Decodes a thermostat's status frame into flag tests and plain fields, and pushes the current
 * temperature, the set temperature and the unit into the attached Thermostat. set() must run
 * before any query, because every accessor reads fields that set() fills. The bit tests share
 * mStatus, mFan and mEnabledSysMode. mTh is transient, so after Java deserialization it is null
 * and setThermostat must be called before set().
 */
package com.zenrodor.smartatiot.tuyadev.thermostat.protocol_ki;

import com.zenrodor.smartatiot.Utils;
import com.zenrodor.smartatiot.tuyadev.thermostat.Thermostat;

import java.io.Serializable;

public class DeviceStatus implements Serializable {
    /**
     * Bits of mEnabledSysMode, read from byte 20, that tell which system modes the device allows.
     */
    private static final int OFF_MODE_ENABLE  = 0x0001;
    private static final int HEAT_MODE_ENABLE = 0x0002;
    private static final int COOL_MODE_ENABLE = 0x0004;
    private static final int AUTO_MODE_ENABLE = 0x0008;
    private static final int VENT_MODE_ENABLE = 0x0010;

    /**
     * Bits of the 16-bit status word mStatus; IS_KEY_LOCK tests the top bit 0x8000.
     */
    private static final int HEAT_COOL_ON    = 0x0001;
    private static final int HEAT_COOL_2_ON  = 0x0002;
    private static final int ANTI_FREEZE_ON  = 0x0004;
    private static final int FLOOR_LIMIT_ON  = 0x0008;

    private static final int IS_OVERRIDE = 0x0010;
    private static final int IS_HOLD     = 0x0020;
    private static final int IS_COMFORT  = 0x0040;
    private static final int SET_BACK_ON = 0x0080;

    private static final int IS_FAHRENHEIT = 0x0100;
    private static final int IS_12_HOUR    = 0x0200;
    private static final int IS_KEY_LOCK   = 0x8000;

    public static final int PROG_TYPE_A_6P = 1;
    public static final int PROG_TYPE_A_4P = 2;
    public static final int PROG_TYPE_A_2P = 3;
    public static final int PROG_TYPE_B    = 4;

    public static final int FAN_MODE_OFF = 0;
    public static final int FAN_MODE_AUTO = 1;
    public static final int FAN_MODE_ON = 2;

    public static final int FAN_SPD_OFF = 0;
    public static final int FAN_SPD_LOW = 1;
    public static final int FAN_SPD_MED = 2;
    public static final int FAN_SPD_HIGH = 3;
    public static final int FAN_SPD_SMART = 4;

    public static final int OPMOD_HEAT = 0;
    public static final int OPMOD_COOL = 1;
    public static final int OPMOD_HEAT_AUTO = 2;
    public static final int OPMOD_COOL_AUTO = 3;
    public static final int OPMOD_VENT = 4;


    public int progType;
    public int currPeriod;  // 当前时段
    public int opMode;
    public int hours;
    public int minutes;
    public int calibration;
    public int floorTemp;
    public int floorLimit;
    public int heatLimit;
    public int coolLimit;
    private int mStatus;
    private int mFan;       // low nibble: fanSpeed, high nibble: fanMode
    private int mEnabledSysMode;


    transient Thermostat mTh;
    public DeviceStatus(Thermostat th) {
        mTh = th;
    }

    public void setThermostat(Thermostat th) {
        mTh = th;
    }

    /**
     * Expects at least 22 bytes and a non-null mTh, otherwise it throws. Single bytes are copied
     * as signed Java bytes, so a raw 0xFF becomes -1. Two-byte values go through
     * Utils.toSignedInt.
     */
    public void set(byte[] b) {
        // The status word passes byte 1 and then byte 0, the reverse of the pairs below, which
        // pass the lower index first.
        mStatus = Utils.toSignedInt(b[1], b[0]);    // status-word 2 bytes
        hours = b[2];
        progType = b[3];
        currPeriod = b[4];
        opMode = b[5];
        mFan = b[6];
        calibration = b[7];
        mTh.setCurrTemp(Utils.toSignedInt(b[8], b[9]));
        floorTemp = Utils.toSignedInt(b[10], b[11]);
        floorLimit = Utils.toSignedInt(b[12], b[13]);
        heatLimit = Utils.toSignedInt(b[14], b[15]);
        coolLimit = Utils.toSignedInt(b[16], b[17]);
        mTh.setSetTemp(Utils.toSignedInt(b[18], b[19]));
        mEnabledSysMode = b[20];
        minutes = b[21];

        // Must come after mStatus is filled, because the unit comes from its IS_FAHRENHEIT bit.
        mTh.setTempUnit(isFahrenheit()? "f" : "c");
    }

    public boolean isFahrenheit() {
        return (mStatus & IS_FAHRENHEIT) == IS_FAHRENHEIT;
    }

    public boolean isHeatCoolOn() {
        return (mStatus & HEAT_COOL_ON) == HEAT_COOL_ON;
    }

    public boolean isHeatCool2On() {
        return (mStatus & HEAT_COOL_2_ON) == HEAT_COOL_2_ON;
    }

    public boolean isAntiFreezeOn() {
        return (mStatus & ANTI_FREEZE_ON) == ANTI_FREEZE_ON;
    }

    public boolean isFloorLimitOn() {
        return (mStatus & FLOOR_LIMIT_ON) == FLOOR_LIMIT_ON;
    }

    public boolean isComfort() {
        return (mStatus & IS_COMFORT) == IS_COMFORT;
    }

    public boolean isOverride() {
        return (mStatus & IS_OVERRIDE) == IS_OVERRIDE;
    }

    public boolean isHold() {
        return (mStatus & IS_HOLD) == IS_HOLD;
    }

    public boolean isSetBackOn() {
        return (mStatus & SET_BACK_ON) == SET_BACK_ON;
    }

    public boolean is12Hour() {
        return (mStatus & IS_12_HOUR) == IS_12_HOUR;
    }

    public boolean isKeyLock() {
        return (mStatus & IS_KEY_LOCK) == IS_KEY_LOCK;
    }

    /**
     * Masking after the shift drops sign extension from a negative byte: mFan 0xA1, read as -95,
     * still gives 10 here and 1 from fanSpeed. 0x21 gives FAN_MODE_ON with FAN_SPD_LOW.
     */
    public int fanMode() {
        return (mFan >> 4) & 0x0F;
    }

    public int fanSpeed() {
        return mFan & 0x0F;
    }

    /**
     * True only when the mode is heat or heat-auto and the HEAT_COOL_ON bit is set; isCoolOn
     * mirrors this for the cool modes.
     */
    public boolean isHeatOn() {
        return (OPMOD_HEAT == opMode || OPMOD_HEAT_AUTO == opMode) && isHeatCoolOn();
    }

    public boolean isCoolOn() {
        return (OPMOD_COOL == opMode || OPMOD_COOL_AUTO == opMode) && isHeatCoolOn();
    }

    public boolean isOffModeEnabled() {
        return (mEnabledSysMode & OFF_MODE_ENABLE) == OFF_MODE_ENABLE;
    }

    public boolean isHeatModeEnabled() {
        return (mEnabledSysMode & HEAT_MODE_ENABLE) == HEAT_MODE_ENABLE;
    }

    public boolean isCoolModeEnabled() {
        return (mEnabledSysMode & COOL_MODE_ENABLE) == COOL_MODE_ENABLE;
    }

    public boolean isAutoModeEnabled() {
        return (mEnabledSysMode & AUTO_MODE_ENABLE) == AUTO_MODE_ENABLE;
    }

    public boolean isVentModeEnabled() {
        return (mEnabledSysMode & VENT_MODE_ENABLE) == VENT_MODE_ENABLE;
    }

    /**
     * True for auto alone, or when heat and cool are both enabled: 0x06 and 0x08 qualify, while
     * 0x02 alone does not.
     */
    public boolean withHeatAndCool() {
        return (isHeatModeEnabled() && isCoolModeEnabled()) || isAutoModeEnabled();
    }

    /**
     * Maps the calibration offset to a scale position centred on 8, one step per 5 units in
     * Celsius or per 10 in Fahrenheit. Integer division truncates toward zero, so Celsius -15
     * gives 5, Celsius 7 gives 9 and Fahrenheit 20 gives 10.
     */
    public int getCalibrationScale() {
        int n = isFahrenheit()? calibration / 10 : calibration / 5;
        return 8 + n;
    }

    /**
     * Builds a new array on each call, hours first.
     */
    public int[] manualEndTime() {
        return new int[]{hours, minutes};
    }

    public boolean isOpHeat() {
        return OPMOD_HEAT == opMode;
    }

    public boolean isOpCool() {
        return OPMOD_COOL == opMode;
    }

    /**
     * Both auto variants count as auto here, while isOpHeat and isOpCool match only the plain
     * modes.
     */
    public boolean isOpAuto() {
        return OPMOD_HEAT_AUTO == opMode || OPMOD_COOL_AUTO == opMode;
    }

    public boolean isOpVent() {
        return OPMOD_VENT == opMode;
    }
}
