/*
 * Decodes a four-byte device status block into product sensor bits, an hour/minute pair and
 * heating flags; TH1732WF builds one from the hex string of data point 107 and queries it for
 * sensors, heating state and manual end time.
 */
package com.zenrodor.smartatiot.tuyadev.thermostat.protocol_ty;

import java.io.Serializable;

public class DeviceInfo implements Serializable {
    private static final int BIT_FLOOR_SENSOR_INSTALLED = 0x02;
    private static final int BIT_ROOM_SENSOR_INSTALLED = 0x01;

    int hour, min;
    int prodInfo;
    boolean heating;
    boolean stopHeatingByFloorLimit;

    /**
     * Needs at least four bytes, or the indexing throws.
     */
    DeviceInfo(byte[] bytes) {
        prodInfo = bytes[0] & 0xFF;
        hour = bytes[1] & 0xFF;
        min = bytes[2] & 0xFF;
        heating = (bytes[3] & 0x1) == 0x1;
        stopHeatingByFloorLimit = (bytes[3] & 0x2) == 0x02;
    }

    boolean isRoomSensorInstalled() {
        return (prodInfo & BIT_ROOM_SENSOR_INSTALLED) == BIT_ROOM_SENSOR_INSTALLED;
    }

    boolean isFloorSensorInstalled() {
        return (prodInfo & BIT_FLOOR_SENSOR_INSTALLED) == BIT_FLOOR_SENSOR_INSTALLED;
    }

    int[] hourMinute() {
        return new int[]{hour, min};
    }

    boolean isHeating() {
        return heating;
    }
}
