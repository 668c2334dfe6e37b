/*
 * Single-method callback delivering a final minimum and maximum as Number.
 */
package com.zenrodor.smartatiot.rangeseekbar;

public interface OnRangeSeekbarFinalValueListener {
    void finalValue(Number minValue, Number maxValue);
}
