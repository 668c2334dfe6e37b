package com.zenrodor.smartatiot.tuyadev.thermostat;

/**
 * Electrical consumption.
 */
public interface ElecConsump {
    /**
     * Callers should check isValidData before using the array from getData.
     */
    int DATA_LENGTH = 99;

    /**
     *
     * @return decoded electrical consumption data
     */
    byte[] getData();

    /**
     *
     * @return true if data valid
     */
    boolean isValidData();
}
