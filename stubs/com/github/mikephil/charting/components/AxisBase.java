// Stand-in for MPAndroidChart's AxisBase: an axis's range (a fixed minimum/maximum, else the data's),
// grid lines, label step and label formatter, as the chart reads them when drawing.
package com.github.mikephil.charting.components;

import com.github.mikephil.charting.formatter.ValueFormatter;

public abstract class AxisBase extends ComponentBase {
    protected boolean mDrawGridLines = true;
    protected boolean mCustomMin = false, mCustomMax = false;
    protected float mAxisMinimum = 0f, mAxisMaximum = 0f;
    protected float mGranularity = 1f;
    protected boolean mGranularityEnabled = false;
    protected float mSpaceMin = 0f, mSpaceMax = 0f;
    protected ValueFormatter mValueFormatter;

    public void setDrawGridLines(boolean enabled) { mDrawGridLines = enabled; }
    public boolean isDrawGridLinesEnabled() { return mDrawGridLines; }
    public void setAxisMinimum(float min) { mCustomMin = true; mAxisMinimum = min; }
    public void setAxisMaximum(float max) { mCustomMax = true; mAxisMaximum = max; }
    public void resetAxisMinimum() { mCustomMin = false; }
    public void resetAxisMaximum() { mCustomMax = false; }
    public boolean isAxisMinCustom() { return mCustomMin; }
    public boolean isAxisMaxCustom() { return mCustomMax; }
    /**
     * Unlike MPAndroidChart, which computes these from the data when no bound is fixed, this stub
     * only stores them, so they give 0 or the last value set, even after a reset.
     */
    public float getAxisMinimum() { return mAxisMinimum; }
    public float getAxisMaximum() { return mAxisMaximum; }
    public void setGranularity(float granularity) { mGranularity = granularity; mGranularityEnabled = true; }
    public float getGranularity() { return mGranularity; }
    public boolean isGranularityEnabled() { return mGranularityEnabled; }
    public void setSpaceMin(float space) { mSpaceMin = space; }
    public void setSpaceMax(float space) { mSpaceMax = space; }
    public float getSpaceMin() { return mSpaceMin; }
    public float getSpaceMax() { return mSpaceMax; }
    public void setValueFormatter(ValueFormatter f) { mValueFormatter = f; }

    /** The formatter the caller set, else a plain number formatter. */
    public ValueFormatter getValueFormatter() {
        if (mValueFormatter == null) mValueFormatter = new ValueFormatter() { };
        return mValueFormatter;
    }
}
