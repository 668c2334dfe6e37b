/*
 * Reports device fault state through a general flag, per-sensor checks and numeric fault codes.
 */
package com.zenrodor.smartatiot.tuyadev.thermostat;

public interface FaultAlarm {
    int NORMAL    = 0;
    int SENSOR_FAULT    = 1;
    int EXT_SENSOR_FAULT = 2;
    int OTHER_FAULT = 4;

    boolean isFault();
    boolean isRoomSensorFault();
    boolean isExternalSensorFault();
}
