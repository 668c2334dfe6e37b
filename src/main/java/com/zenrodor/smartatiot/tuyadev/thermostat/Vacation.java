/*
 * Vacation period for a thermostat, stored as a leave time and a return time plus a vacation
 * temperature and status flags. The set methods decode device data given as hour offsets from the
 * current moment, and getPublishData turns the calendars back into hour offsets in the byte or
 * integer layout each protocol expects. isInVacation and isInReservation compare both calendars
 * with the current time, so their results change as time passes without any change to the object.
 */
package com.zenrodor.smartatiot.tuyadev.thermostat;

import com.zenrodor.smartatiot.Utils;
import com.tuya.smart.android.common.utils.HexUtil;

import java.io.Serializable;
import java.util.Calendar;

public class Vacation implements Serializable {
    /**
     * Bit 0 of status holds the anti-freeze flag and bit 1 the start flag; no set method in this
     * class reads the status byte from device data.
     */
    private static final int BIT_ANTI_FREEZE = 0x1;
    private static final int BIT_START       = 0x1<<1;
    // leave calendar
    Calendar leaveCalendar = Calendar.getInstance();
    // return calendar
    Calendar returnCalendar = Calendar.getInstance();
    int status;
    int temp;
    int maxDays;

    /**
     * Needs at least 7 bytes; bytes 1-2 hold the leave offset and bytes 3-4 the return offset,
     * each high byte first, and bytes 5-6 the temperature; byte 0 is not read. For example
     * bytes[1]=0, bytes[2]=48 give a leave offset of 48 hours, which is 2 days.
     */
    public void set(byte[] bytes) {
        set(bytes[2], bytes[1], bytes[4], bytes[3]);
        temp = bytes[5]<<8 | bytes[6]&0xff;
    }

    public void set(byte b1, byte b2, byte b3, byte b4) {
        // The low byte is masked to 0-255 but the high byte is not, so a negative high byte makes
        // the offset negative.
        int leaveHours = b1&0xff|b2<<8;
        int returnHours = b4<<8|b3&0xff;
        leaveCalendar = Calendar.getInstance();
        returnCalendar = Calendar.getInstance();

        // If the return offset is 0 or negative, both calendars stay at about the current time.
        // For example, leaveHours = 30 moves the leave time ahead by 1 day and 6 hours, with the
        // minutes set to 0.
        if (returnHours > 0) {
            // days + hours
            leaveCalendar.add(Calendar.DATE, leaveHours / 24);
            leaveCalendar.add(Calendar.HOUR_OF_DAY, leaveHours % 24);
            leaveCalendar.set(Calendar.MINUTE, 0); // minutes are reset
            returnCalendar.add(Calendar.DATE, returnHours / 24);
            returnCalendar.add(Calendar.HOUR_OF_DAY, returnHours % 24);
            returnCalendar.set(Calendar.MINUTE, 0);
        }
    }

    /**
     * Low 16 bits are the return offset in hours and bits 16-23 the temperature, matching the
     * packed integer that getPublishData builds for the "tuya" protocol. For example data
     * 0x00320030 gives a return 48 hours ahead and temp 50. The leave time stays at the current
     * moment.
     */
    public void set(int data) {
        leaveCalendar = Calendar.getInstance();
        returnCalendar = Calendar.getInstance();
        int returnHours = 0xffff&data;
        if (returnHours > 0) {
            returnCalendar.add(Calendar.DATE, returnHours / 24);
            returnCalendar.add(Calendar.HOUR_OF_DAY, returnHours % 24);
            returnCalendar.set(Calendar.MINUTE, 0);
        }
        temp = data>>16&0xff;
        if (temp == 0 && returnHours == 0) {  // default temp when no data is set
            temp = 50;
        }
    }

    /**
     * Keeps the caller's Calendar object itself, so later changes made through that reference also
     * change this vacation.
     */
    public void setLeaveCalendar(Calendar cal) {
        leaveCalendar = cal;
    }

    public void setReturnCalendar(Calendar cal) {
        returnCalendar = cal;
    }

    public void setTemp(int temp) {
        this.temp = temp;
    }

    public int getTemp() {
        return temp;
    }

    /**
     * The return time must be strictly after the leave time; equal times count as not available.
     */
    public boolean isAvailable() {
        return returnCalendar.after(leaveCalendar);

    }

    /**
     * True only while the current moment lies strictly between the leave and return times.
     */
    public boolean isInVacation() {
        Calendar now = Calendar.getInstance();

        return leaveCalendar.before(now) && returnCalendar.after(now);
    }

    /**
     * A reservation needs a leave time still in the future and a valid range.
     */
    public boolean isInReservation() {
        Calendar now = Calendar.getInstance();

        return leaveCalendar.after(now) && isAvailable();
    }

    public void turnOnAntiFreeze() {
        status |= BIT_ANTI_FREEZE;
    }

    /**
     * Flips bit 0, unlike turnOnAntiFreeze, which only sets it.
     */
    public void toggleAntiFreeze() {
        status ^= BIT_ANTI_FREEZE;
    }

    public void setAntiFreeze(boolean on) {
        if (on) {
            status |= BIT_ANTI_FREEZE;
        } else {
            status &= ~BIT_ANTI_FREEZE;
        }
    }

    public boolean isAntiFreeze() {
        return (status&BIT_ANTI_FREEZE) == BIT_ANTI_FREEZE;
    }

    public boolean isStart() {
        return (status&BIT_START) == BIT_START;
    }

    public Calendar getLeaveCalendar() {
        return leaveCalendar;
    }

    public Calendar getReturnCalendar() {
        return returnCalendar;
    }

    /**
     * @return hex string of the encoded bytes, a packed int for "tuya", or null for an unknown protocol
     */
    public Object getPublishData(String protocol) {
        long nowMillis = Calendar.getInstance().getTimeInMillis();
        long leaveMillis = leaveCalendar.getTimeInMillis();
        long returnMillis = returnCalendar.getTimeInMillis();
        // Offsets are rounded up to whole hours by adding 59 minutes before dividing, so 90
        // minutes ahead becomes 2 hours; a time in the past truncates toward zero, so 90 minutes
        // ago becomes 0.
        int leaveHours = (int)(((leaveMillis-nowMillis)/1000/60 + 59) / 60);
        int returnHours = (int)(((returnMillis-nowMillis)/1000/60 + 59) / 60);
        byte[] bytes = null;

        switch (protocol) {
            case Protocol.TH1252_V3_3:
            case Protocol.TH1252_V3_3_1:
                // The plain V3_3 layout stops after the offsets; V3_3_1 adds two bytes that split
                // the temperature, for example 125 becomes 12 and 5.
                bytes = Protocol.TH1252_V3_3.equals(protocol) ?
                        new byte[5] :
                        new byte[7];
                bytes[0] = isAntiFreeze() ? (byte) 1 : 0;
                // This layout puts the low byte of each offset first.
                bytes[1] = (byte)leaveHours;
                bytes[2] = (byte)(leaveHours>>8);
                bytes[3] = (byte)returnHours;
                bytes[4] = (byte)(returnHours>>8);
                if (Protocol.TH1252_V3_3_1.equals(protocol)) {
                    bytes[5] = (byte)(temp/10);
                    bytes[6] = (byte)(temp%10);
                }
                break;
            case Protocol.KI_V01:
                bytes = new byte[7];
                bytes[0] = isAntiFreeze() ? (byte) 1 : 0;
                // Bit 1 of the flag byte is set while the vacation is running, and the offsets and
                // temperature follow with the high byte first.
                bytes[0] |= (isInVacation()? 0x02 : 0);
                bytes[1] = (byte)(leaveHours>>8);
                bytes[2] = (byte)(leaveHours);
                bytes[3] = (byte)(returnHours>>8);
                bytes[4] = (byte)(returnHours);
                bytes[5] = (byte)(temp>>8);
                bytes[6] = (byte)(temp);
                break;

            case Protocol.TY:
                // This returns a packed Integer, not a String. The leave offset is not sent; the
                // return offset is cut to 16 bits.
                return (temp << 16) | (returnHours & 0xFFFF);
        }

        return bytes!=null ? HexUtil.bytesToHexString(bytes) : null;
    }

    /**
     * Builds the return date and time joined by a single space, with the time in 12-hour or
     * 24-hour form as requested.
     */
    public String getUntil(boolean is12Hr) {
        return new StringBuilder(Utils.dateStr(returnCalendar)).append(" ")
                .append(Utils.timeStr(returnCalendar, is12Hr)).toString();
    }
}
