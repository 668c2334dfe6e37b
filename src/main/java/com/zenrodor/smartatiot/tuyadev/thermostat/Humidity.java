/*
 * Lets a device expose one integer humidity reading.
 */
package com.zenrodor.smartatiot.tuyadev.thermostat;

public interface Humidity {
    int getHumidity();
}
