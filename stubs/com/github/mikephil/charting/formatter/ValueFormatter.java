// Stand-in for MPAndroidChart's ValueFormatter: turns an axis or data value into its label text.
package com.github.mikephil.charting.formatter;

public abstract class ValueFormatter {
    /** Overridden by callers; the default prints the value with at most one decimal. */
    public String getFormattedValue(float value) {
        return value == Math.rint(value) ? String.valueOf((long) value) : String.format("%.1f", value);
    }
}
