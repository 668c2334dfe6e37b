/*
 * Abstract base for Tuya-backed thermostat models: it holds the current temperature, set
 * temperature and unit, and leaves the device protocol to subclasses. Most feature queries and
 * publish actions have neutral defaults (false, -1, null or no action), so a subclass overrides
 * only what its model supports. The abstract methods are the ones every model must supply.
 * Temperatures are kept as tenths of a degree, as the formatting helper shows by dividing by 10.
 * Parcel reading and writing must stay in the same field order across this class and its
 * subclasses.
 */
package com.zenrodor.smartatiot.tuyadev.thermostat;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.Html;

import com.zenrodor.smartatiot.tuyadev.TuyaDev;
import com.tuya.smart.home.sdk.bean.DeviceShareBean;
import com.tuya.smart.sdk.api.IDevListener;
import com.tuya.smart.sdk.bean.DeviceBean;

/**
 * Parcelable is implemented by writing the superclass state first and then this class's three
 * fields, so a subclass must append its own fields after calling super in both directions.
 */
public abstract class Thermostat extends TuyaDev implements Parcelable {
    protected static final String TAG = "Thermostat";

    public static final String DEGREE_C = "\u2103";   // ℃
    public static final String DEGREE_F = "\u2109";   // ℉
    /**
     * Limits in tenths of a degree, so 50 to 350 is 5.0 to 35.0 in Celsius, and floor-only models
     * get a higher ceiling through getMaxTemp.
     */
    protected static final int MIN_TEMP_C = 50;
    protected static final int MAX_TEMP_C = 350;
    protected static final int MIN_TEMP_F = 410;
    protected static final int MAX_TEMP_F = 950;
    protected static final int MAX_TEMP_C_FLOOR_ONLY = 450;
    protected static final int MAX_TEMP_F_FLOOR_ONLY = 1130;

    /**
     * Vacation temperature limits use the same tenths scale, for example 410 to 500 is 41.0 to
     * 50.0 in Fahrenheit.
     */
    protected static final int MIN_VACA_TEMP_C = 50;
    protected static final int MAX_VACA_TEMP_C = 100;
    protected static final int MIN_VACA_TEMP_F = 410;
    protected static final int MAX_VACA_TEMP_F = 500;
    protected static final int MAX_VACA_DAYS = 365;

    protected static final int TEMP_C_ADJ_SPAN = 5;
    protected static final int TEMP_C_ADJ_DIVIDER = 2;
    protected static final int TEMP_F_ADJ_SPAN = 10;
    protected static final int TEMP_F_ADJ_DIVIDER = 1;
    protected static final int TIME_ADJ_SPAN = 10;

    protected String mGeoAction;
    protected int mCurrTemp;
    protected int mSetTemp;
    /**
     * Defaults to "c", but the base isCelsius ignores this field and always returns true, so a
     * subclass must override isCelsius for the unit to take effect.
     */
    protected String mTempUnit = "c";
    /**
     * At most one listener is held; setCallback replaces any earlier one and onDestroy clears it.
     */
    protected Callback mCallback;

    /**
     * Reads the fields in the exact order writeToParcel writes them after the superclass part;
     * changing one side without the other shifts every later value.
     */
    protected Thermostat(Parcel src) {
        super(src);
        mCurrTemp = src.readInt();
        mSetTemp = src.readInt();
        mTempUnit = src.readString();
    }

    /**
     * Device constructors leave the temperatures at 0 and the unit at "c" until a subclass fills
     * them from device data.
     */
    protected Thermostat(DeviceShareBean bean, IDevListener devListener) {
        super(bean, devListener);
    }

    protected Thermostat(DeviceBean bean, IDevListener devListener) {
        super(bean, devListener);
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeInt(mCurrTemp);
        dest.writeInt(mSetTemp);
        dest.writeString(mTempUnit);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Copies only the three parceled values; the geolocation action and the callback of this
     * instance are kept, which lets a live device object take state from a parceled copy.
     */
    public void copyParcelData(Thermostat parceledTh) {
        mCurrTemp = parceledTh.mCurrTemp;
        mSetTemp = parceledTh.mSetTemp;
        mTempUnit = parceledTh.mTempUnit;
    }

    public int parseTempData(byte... data) {
        return 0;
    }

    public boolean isProvideManualEndTime() {
        return false;
    }

    public int[] getManualEndTime() {
        return null;
    }

    public abstract int getTempCalibrationScale();

    public boolean stopHeatingByFloorLimit() {
        return false;
    }

    public int getFloorTemp() {
        return -100;
    }

    public CharSequence getFormattedFloorTemp() {
        return null;
    }

    public boolean withHeatAndCool() {
        return false;
    }

    public int getMaxComfortHours() {
        return 0;
    }

    /**
     * This is for encoding per protocol of vendor specific thermostat.
     */
    public String tempToRaw(int temp) {
        return null;
    }

    /**
     * This is for encoding per vendor protocol
     */
    protected String buildPeriodsDpsValue(String day, PeriodsOfDay.TimeTemp[] tts) {
        return null;
    }

    // vacation settings
    public int getVacationMinTemp() {
        return -1;
    }

    public int getVacationMaxTemp() {
        return -1;
    }

    public boolean isVacationTempAdjustable() {
        return false;
    }

    public boolean withSystemMode() {
        return false;
    }

    public boolean withPeriodOff() {
        return false;
    }

    public boolean withRoomAndFloor() {
        return false;
    }

    /**
     * This is the overall power state.
     */
    public abstract boolean isSystemOn();

    public abstract boolean isOverride();

    public abstract boolean isHold();

    public abstract boolean isHeatOn();

    public boolean isSetback() {
        return false;
    }

    public boolean isOpVent() {
        return false;
    }

    public boolean isRunningProgram() {
        return false;
    }

    public boolean isComfort() {
        return false;
    }

    public boolean isComfortModel() {
        return false;
    }

    public void cancelComfort() {
    }

    public boolean isBoost() {
        return false;
    }

    public void cancelBoost() {
    }

    public abstract void cancelHold();

    public abstract void cancelOverride();

    public abstract void cancelVacation();

    public boolean isInVacation() {
        return false;
    }

    public boolean isVacationReserved() {
        return false;
    }

    public abstract void setVacation(Vacation vacation);

    public boolean isFanCoil() {
        return false;
    }

    public int getCurrPeriod() {
        return -1;
    }

    public PeriodsOfDay getPeriodsOfDay() {
        return null;
    }

    public void setPeriodsOfDay(Object data) {
    }

    public boolean isCelsius() {
        return true;
    }

    public boolean isCelsiusOnly() {
        return false;
    }

    public boolean isRoomOnly() {
        return true;
    }

    public boolean isFloorOnly() {
        return false;
    }

    public abstract void togglePower();

    public int getProtocolVersion() {
        return -1;
    }

    public abstract String getProtocol();

    public abstract int getTempAdjDivider();

    public abstract int getTimeAdjSpan();

    public abstract int getTempAdjSpan();

    public boolean isHeatModeEnabled() {
        return false;
    }

    public boolean isCoolModeEnabled() {
        return false;
    }

    public boolean isAutoModeEnabled() {
        return false;
    }

    public boolean isVentModeEnabled() {
        return false;
    }

    public boolean isCoolOn() {
        return false;
    }

    public int getOperationMode() {
        return -1;
    }

    /**
     * attributes for fan coil thermostat
     */
    public int getFanMode() {
        return -1;
    }

    public int getFanSpeed() {
        return -1;
    }

    public boolean isFanSpeed3Stage() {
        return false;
    }

    public boolean isAppKeyLockSupported() {
        return false;
    }

    public boolean isKeyLock() {
        return false;
    }

    public boolean isLikeATP1Programming() {
        return false;
    }

    public boolean is12Hour() {
        return false;
    }

    public int getProgType() {
        return -1;
    }

    public boolean canCalibrateByApp() {
        return true;
    }

    public boolean canVacationReservation() {
        return true;
    }

    public int getMaxVacationDays() {
        return 0;
    }

    public boolean isGeolocationSupported() {
        return true;
    }

    public void setProgType(int progType) {
    }

    public abstract int getHours();

    /**
     * The lower bound follows isCelsius, so a model that reports Fahrenheit gets 410 instead of
     * 50.
     */
    public int getMinTemp() {
        return isCelsius() ? MIN_TEMP_C : MIN_TEMP_F;
    }

    /**
     * Checks isFloorOnly before the unit, so a floor-only Celsius model gets 450 rather than 350.
     */
    public int getMaxTemp() {
        if (isFloorOnly()) {
            return isCelsius() ? MAX_TEMP_C_FLOOR_ONLY : MAX_TEMP_F_FLOOR_ONLY;
        } else {
            return isCelsius() ? MAX_TEMP_C : MAX_TEMP_F;
        }
    }

    /**
     * Heating and cooling bounds fall back to the overall range; dual-mode models can narrow them
     * by overriding.
     */
    public int getMaxHeatTemp() {
        return getMaxTemp();
    }

    public int getMinCoolTemp() {
        return getMinTemp();
    }

    public void setCallback(Callback callback) {
        this.mCallback = callback;
    }

    public void removeCallback() {
        this.mCallback = null;
    }

    /**
     * The callback is dropped before the superclass teardown, so no state change delivered during
     * destruction reaches a listener.
     */
    @Override
    public void onDestroy() {
        this.mCallback = null;
        super.onDestroy();
    }

    public void setAction(String action) {
        mGeoAction = action;
    }

    public String getAction() {
        return mGeoAction;
    }

    /**
     * Only changes the cached value; no publish method is called here, so the device is not
     * updated by this setter.
     */
    public void setSetTemp(int setTemp) {
        mSetTemp = setTemp;
    }

    public void setTempUnit(String tempUnit) {
        this.mTempUnit = tempUnit;
    }

    public int getCurrTemp() {
        return mCurrTemp;
    }

    public void setCurrTemp(int currTemp) {
        mCurrTemp = currTemp;
    }

    public int getSetTemp() {
        return mSetTemp;
    }

    public String getTempUnit() {
        return mTempUnit;
    }

    /**
     * Fahrenheit values are shown as whole degrees here, while Celsius values still show the tenth
     * because the withDecimal flag only applies to Fahrenheit.
     */
    public static CharSequence getFormattedTemp(int temp, boolean isCelsius) {
        return getFormattedTemp(temp, isCelsius, false);
    }

    /**
     * Formats a temperature given in tenths of a degree as HTML; values below -100
     * are shown as "---" with the unit.
     */
    public static CharSequence getFormattedTemp(int temp, boolean isCelsius, boolean withDecimal) {
        // The temperature is read in the unit that isCelsius selects. For example, 215 in Celsius
        // gives "21" then ".5℃", and 725 in Fahrenheit without decimal gives " 72℉". The integer
        // division drops the tenth.
        if (temp < -100)
            return "---" + (!isCelsius ? DEGREE_F : DEGREE_C);
        else
            return Html.fromHtml(
                    isCelsius
                            ? String.format("<MEDIUM>%2d</MEDIUM><SMALL>.%1d%s</SMALL>", temp / 10, Math.abs(temp % 10), DEGREE_C)
                            : withDecimal ?
                            String.format("<MEDIUM>%2d</MEDIUM><SMALL>.%1d%s</SMALL>", temp / 10, Math.abs(temp % 10), DEGREE_F) :
                            String.format("<MEDIUM>%3d</MEDIUM><SMALL>%s</SMALL>", temp / 10, DEGREE_F));
    }

    /**
     * The publish methods with empty bodies do nothing, so calling one on a model that does not
     * override it has no effect on the device.
     */
    public void publishSetSystemMode(String mode) {
    }

    public void publishSetTempUnit(String tempUnit) {
    }

    public void publishSetChildLock(boolean lock) {
    }

    public void publishSetFanMode(String fanMode, String fanSpeed) {
    }

    /**
     * Hold, override and vacation changes must be published by every model, unlike the optional
     * publish methods above.
     */
    public abstract void publishSetHold(Object obj);

    public abstract void publishSetOverride(Object obj);

    public abstract void publishSetVacation(Vacation vacation);

    public void reqProgData(int day) {
    }

    public void publishReqProgram(int day) {
    }

    public void getDayProgram(int progType, int day) {
    }

    public void copyProgram(String day, final PeriodsOfDay.TimeTemp[] progs) {
    }

    public void copyProgramFinished() {
    }

    public void publishSetProgram(String day, PeriodsOfDay.TimeTemp[] progs) {
    }

    public void publishSetBoost(int hours) {
    }

    public void publishSetComfort(int setTemp, int hours) {
    }

    public void publishSetCalibration(int scale) {
    }


    public abstract CharSequence getFormattedCurrTemp();

    public abstract CharSequence getFormattedSetTemp();

    public abstract Vacation getVacation();

    /**
     * Implemented by the screen or component that shows this thermostat; it is passed the
     * thermostat instance together with a message.
     */
    public interface Callback {
        void onDeviceStateChanged(Thermostat th, String msg);
    }
}
