/*
 * Single-method callback taking a minimum and a maximum as Number.
 */
package com.zenrodor.smartatiot.rangeseekbar;

public interface OnRangeSeekbarChangeListener {
    void valueChanged(Number minValue, Number maxValue);
}
