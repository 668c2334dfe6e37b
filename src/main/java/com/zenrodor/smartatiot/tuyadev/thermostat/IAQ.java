/*
 * Exposes an IAQ value with its bounds, level and progress scale.
 */
package com.zenrodor.smartatiot.tuyadev.thermostat;

public interface IAQ {
    int getIaqValue();

    int getIaqMaxValue();

    int getIaqMinValue();

    int getIaqLevel();

    int getProgress();

    int getMaxProgress();
}
