/*
 * Decodes a product capability frame. Byte 0 is the protocol version, and bytes 1 to 3, padded
 * with a zero byte, form the mInfo bit field that every query method tests. set() must run first;
 * before it, mInfo is zero, so roomFloorMode returns ROOM_ONLY and every flag is false.
 */
package com.zenrodor.smartatiot.tuyadev.thermostat.protocol_ki;

import com.zenrodor.smartatiot.Utils;

import java.io.Serializable;

public class ProductInfo implements Serializable {
    public static final int ROOM_ONLY = 0;
    public static final int FLOOR_ONLY = 1;
    public static final int ROOM_AND_FLOOR = 2;

    /**
     * Masks for the low and high nibble of a version value.
     */
    public static final int VER_DEC_BITS = 0x000F;
    public static final int VER_INT_BITS = 0x00F0;

    private static final int FAN_COIL = 0x0001;
    private static final int FAN_SPEED_3_STAGE = 0x0002;
    private static final int ROOM_FLOOR_BIT_MASK= 0x000C;
    private static final int WITH_SYSTEM_MODE = 0x0010;
    private static final int WITH_VENTILATION = 0x0020;
    private static final int TEMP_LIMIT_ADJUSTABLE = 0x0040;
    private static final int AUTO_OWN_SET_TEMP = 0x0080;
    private static final int WITH_BOOST = 0x0100;
    private static final int CELSIUS_ONLY = 0x0200;
    private static final int SUPPORT_KEY_LOCK = 0x0400;


    int protocolVer;
    private int mInfo;

    public void set(byte[] b) {
        protocolVer = b[0];
        // Needs at least 4 bytes; the last argument is a constant zero, so at most 24 bits come
        // from the frame.
        mInfo = Utils.toUnsignedInt(b[1], b[2], b[3], (byte)0x00);
    }

    public boolean isFanCoil() {
        return (mInfo & FAN_COIL) == FAN_COIL;
    }

    public boolean withSystemMode() {
        return (mInfo & WITH_SYSTEM_MODE) == WITH_SYSTEM_MODE;
    }

    public boolean isFanSpeed3Stage() {
        return (mInfo & FAN_SPEED_3_STAGE) == FAN_SPEED_3_STAGE;
    }

    /**
     * Takes bits 2 and 3 shifted down: mInfo 0x04 gives FLOOR_ONLY, 0x08 gives ROOM_AND_FLOOR, and
     * 0x0C gives 3, which has no constant.
     */
    public int roomFloorMode() {
        return (mInfo & ROOM_FLOOR_BIT_MASK) >> 2;
    }

    public boolean withVentilation() {
        return (mInfo & WITH_VENTILATION) == WITH_VENTILATION;
    }

    public boolean isTempLimitAdjustable() {
        return (mInfo & TEMP_LIMIT_ADJUSTABLE) == TEMP_LIMIT_ADJUSTABLE;
    }

    public boolean isAutoOwnSetTemp() {
        return (mInfo & AUTO_OWN_SET_TEMP) == AUTO_OWN_SET_TEMP;
    }

    public boolean withBoost() {
        return (mInfo & WITH_BOOST) == WITH_BOOST;
    }

    public boolean isCelsiusOnly() {
        return (mInfo & CELSIUS_ONLY) == CELSIUS_ONLY;
    }

    public boolean isRoomOnly() {
        return roomFloorMode() == ROOM_ONLY;
    }

    public boolean isAppKeyLockSupported() {
        return (mInfo & SUPPORT_KEY_LOCK) == SUPPORT_KEY_LOCK;
    }
}
