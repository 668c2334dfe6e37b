/*
 * Holds one day's schedule as TimeTemp entries keyed "P1", "P2" and so on, together with the day
 * number. Lookups by int build the key by prefixing "P". getAll and putAll convert between the map
 * and an array in which index i is period i+1.
 */
package com.zenrodor.smartatiot.tuyadev.thermostat;

import com.zenrodor.smartatiot.Utils;
import com.zenrodor.smartatiot.tuyadev.TuyaDev;

import java.util.HashMap;

/**
 * 一天内各时段(P1, P2, ...)的时间和目标温度
 */
public class PeriodsOfDay {
    /**
     * Day number from 1 to 7, since isNextDay wraps 7 back to 1; it is 0 until set.
     */
    public int day = 0;
    private HashMap<String, TimeTemp> mTimeTempMap = new HashMap<>();

    public void put(String period, TimeTemp timeTemp) {
        mTimeTempMap.put(period, timeTemp);
    }

    public TimeTemp get(String period) {
        return mTimeTempMap.get(period);
    }

    /**
     * 判断本时段与下一时段的目标温度
     * @param period 时段序号
     * @return 0表示两个时间段的温度相同
     * 1表示前一个时间段的温度比后一个高
     * -1表示前一个时间段的温度比后一个低
     */
    public int compareSetTempWithNext(int period) {
        // Compares heat temperatures only, and returns 0 if either period is absent; for example,
        // P2 at 210 and P3 at 180 give 1 for period 2.
        TimeTemp t1 = mTimeTempMap.get("P" + period);
        TimeTemp t2 = mTimeTempMap.get("P" + (period + 1));
        if (null != t1 && null != t2) {
            if (t1.heatTemp > t2.heatTemp)
                return  1;
            else if (t1.heatTemp < t2.heatTemp)
                return -1;
        }

        return 0;
    }

    public TimeTemp get(int period) {
        return mTimeTempMap.get("P" + period);
    }

    public TimeTemp getNextPeriodTimeTemp(int currentPeriod) {
        return mTimeTempMap.get("P" + (currentPeriod + 1));
    }

    public boolean isToday(int today) {
        return day == today;
    }

    public boolean isNextDay(int today) {
        // Wraps around the week, so today 7 is checked against day 1.
        today++;
        if (today > 7)
            today = 1;

        return day == today;
    }

    public TimeTemp[] getAll() {
        // The array is sized to the map and filled from P1 upward; a gap in the keys leaves a null
        // slot, and the highest key is then not read.
        TimeTemp[] allTimeTemp = new TimeTemp[mTimeTempMap.size()];
        for (int i = 0; i < allTimeTemp.length; i++) {
            allTimeTemp[i] = mTimeTempMap.get("P" + (i + 1));
        }

        return allTimeTemp;
    }

    public void putAll(TimeTemp[] allTimeTemp) {
        for (int i = 0; i < allTimeTemp.length; i++) {
            // Overwrites P1 to Pn only; keys beyond the array length stay in the map.
            mTimeTempMap.put("P" + (i + 1), allTimeTemp[i]);
        }
    }

    public int size() {
        return mTimeTempMap.size();
    }

    public static class TimeTemp {
        public int minutes;
        public int heatTemp;//设置目标温度heat或者cool。
        public int coolTemp;
        public boolean isCelsius;//temp单位c、f
        public boolean is12Hour;

        public TimeTemp() {
        }

        public TimeTemp(int minutes, int heatTemp, int coolTemp, String tempType, boolean is12Hour) {
            this.minutes = minutes;
            this.heatTemp = heatTemp;
            this.coolTemp = coolTemp;
            // Only the exact string "c" sets isCelsius; null or any other value leaves it false.
            this.isCelsius = "c".equals(tempType);
            this.is12Hour = is12Hour;
        }

        public TimeTemp(final TimeTemp t) {
            this.minutes = t.minutes;
            this.heatTemp = t.heatTemp;
            this.coolTemp = t.coolTemp;
            this.isCelsius = t.isCelsius;
            this.is12Hour = t.is12Hour;
        }

        /**
         * Off is signalled through heatTemp alone; coolTemp is not checked.
         */
        public boolean isPeriodOff() {
            return TuyaDev.TUYA_PERIOD_OFF_TEMP_VALUE == heatTemp;
        }

        public void setMinutes(int hour, int minute) {
            // For example, 7 and 30 give 450 minutes after midnight.
            minutes = hour * 60 + minute;
        }

        public String timeStr() {
            int hh = minutes / 60;
            int mm = minutes % 60;
            if (is12Hour) return Utils.get12HourStr(hh, mm);
            else          return String.format("%02d:%02d", hh, mm);
        }

        public String timeStr(int boostHours) {
            // Adds whole hours and wraps past midnight, so 1380 minutes plus 2 hours gives 01:00,
            // and the minutes stay the same.
            int hh = (minutes / 60 + boostHours) % 24;
            int mm = minutes % 60;
            if (is12Hour) return Utils.get12HourStr(hh, mm);
            else          return String.format("%02d:%02d", hh, mm);
        }

        public CharSequence heatTempStr() {
            return isPeriodOff() ?
                    "OFF"
                    : Thermostat.getFormattedTemp(heatTemp, isCelsius);
        }

        public CharSequence coolTempStr() {
            return Thermostat.getFormattedTemp(coolTemp, isCelsius);
        }
    }
}
