/*
 * Edits dual heat/cool setpoints: one range seek bar sets heat with its lower thumb and cool with
 * its upper thumb for the selected period. It replaces the base class's layout choice, temperature
 * seek bar setup and temperature mapping, and takes user thumb moves in valueChanged. Time, day
 * and copy handling stay in the base class.
 */
package com.zenrodor.smartatiot;

import android.os.Bundle;
import android.util.Log;
import android.view.View;

import com.zenrodor.smartatiot.rangeseekbar.CrystalRangeSeekbar;
import com.zenrodor.smartatiot.rangeseekbar.OnRangeSeekbarChangeListener;
import com.zenrodor.smartatiot.tuyadev.thermostat.PeriodsOfDay;
import com.zenrodor.smartatiot.tuyadev.thermostat.ProgType;

public class SetPeriodsDualTempActivity extends SetPeriodsActivity implements
        OnRangeSeekbarChangeListener {

    /**
     * Hides the base SeekBar field of the same name; base code reading mTempSeek still sees the
     * base field, which stays unset because initTempSeek is overridden here.
     */
    protected CrystalRangeSeekbar mTempSeek;
    int mHeatCoolGap;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    /* Override to use the dual-temp layouts. */
    @Override
    protected void initProgTypeAndLayout() {
        // Chooses the heat/cool layout by period count alone, any count but 4 giving 6; mDay511
        // plays no part.
        int layout = (4 == mTotalPeriods) ? R.layout.activity_set_4_periods_hc :
                R.layout.activity_set_6_periods_hc;
        mSelProgType = (4 == mTotalPeriods) ? ProgType.P4 : ProgType.P6;
        setContentView(layout);
    }

    /* Override. */
    @Override
    protected void initTempSeek() {
        mTempSeek = findViewById(R.id.seek_temp);
        mTempSeek.setOnRangeSeekbarChangeListener(this);

        int maxTemp = mTh.getMaxTemp();
        int minTemp = mTh.getMinTemp();

        /* Dual temp mode does not support PERIOD_OFF. */

        int tempAdjDivider = mTh.getTempAdjDivider();
        // Minimum thumb separation in seek steps: one divider's worth for Celsius, twice that
        // otherwise.
        mHeatCoolGap = (mTh.isCelsius() ? 1 : 2) * tempAdjDivider;
        // Example: max 350, min 50, divider 2 gives 60 steps; max heat and min cool are converted
        // the same way and set as the thumb limits.
        int maxSeekBar = ((maxTemp - minTemp) * tempAdjDivider) / 10;
        mTempSeek.setMaxValue(maxSeekBar);
        int maxHeatTemp = (mTh.getMaxHeatTemp() - minTemp) * tempAdjDivider / 10;
        int minCoolTemp = (mTh.getMinCoolTemp() - minTemp) * tempAdjDivider / 10;
        mTempSeek.setLimitValue(minCoolTemp, maxHeatTemp);
    }

    /* Override. */
    @Override
    protected void setTempSeekBar(PeriodsOfDay.TimeTemp tt) {
        // Uses the device minimum without a period off step. Example: min 50, divider 2 and heat
        // 200 put the lower thumb at 30.
        int minTemp = mTh.getMinTemp();
        int tempAdjDivider = mTh.getTempAdjDivider();
        int maxProgress = ((tt.coolTemp - minTemp) * tempAdjDivider) / 10;
        int minProgress = ((tt.heatTemp - minTemp) * tempAdjDivider) / 10;
        mTempSeek.setMaxStartValue(maxProgress).setMinStartValue(minProgress)
            .setGap(mHeatCoolGap).apply();
    }

    @Override
    public void valueChanged(Number minValue, Number maxValue) {
        // Ignores changes while the bar is not pressed, so apply() in setTempSeekBar does not edit
        // the period.
        if (!mTempSeek.isPressed())
            return;

        if (!mCcButtonVisible)
            setConfirmCancelButtonsVisible(View.VISIBLE);

        Log.i(TAG, "valueChanged(), min/max= " + minValue + " / " + maxValue);
        int minTemp = mTh.getMinTemp();
        int tempAdjDivider = mTh.getTempAdjDivider();
        // The lower thumb edits heat and the upper thumb edits cool, both counted from the
        // unshifted device minimum.
        mCurrPeriodBtn.adjHeatTemp(minValue.intValue(), minTemp, tempAdjDivider);
        mCurrPeriodBtn.adjCoolTemp(maxValue.intValue(), minTemp, tempAdjDivider);
    }
}
