/*
 * Lets the user step a hold or override set temperature for the thermostat passed in "thermostat"
 * and returns it as "set_temp" with RESULT_OK. The Intent action picks the layout: "setHold" gives
 * the hold screen and anything else the override screen, and both use the same view ids. Taps go
 * to setTempUp or setTempDown. Holds go through onTouch, which repeats the same calls on a Handler
 * every mAdjDelay ms. Both paths check mMinTemp and mMaxTemp and redraw tv_act_value.
 */
package com.zenrodor.smartatiot;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.HapticFeedbackConstants;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.zenrodor.smartatiot.tuyadev.TuyaDev;
import com.zenrodor.smartatiot.tuyadev.thermostat.Thermostat;

public class SetHoldOverrideActivity extends AppCompatActivity implements View.OnClickListener, View.OnTouchListener {
    private static final String TAG = SetHoldOverrideActivity.class.getSimpleName();

    private Thermostat mTh;

    private TextView mSetTempView;

    private int mSetTemp;
    private int mMaxTemp;
    private int mMinTemp;

    /**
     * Repeat delays in ms for press-and-hold; onCreate picks the short one.
     */
    public static final int ADJ_INTERVAL = 150;
    public static final int ADJ_INTERVAL_SHORT = 60;
    private int mAdjDelay;

    Handler mHandler;
    Runnable mRunnable;
    /**
     * Becomes true once a repeat has run; onTouch returns it, so a hold that repeated consumes
     * ACTION_UP and no click follows.
     */
    private boolean mLongPressed = false;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Intent intent = getIntent();
        if ("setHold".equals(intent.getAction())) {
            setContentView(R.layout.activity_set_hold);
        } else {
            setContentView(R.layout.activity_set_override);
        }

        View btn;
        btn = findViewById(R.id.btn_up);
        btn.setOnTouchListener(this);
        btn = findViewById(R.id.btn_down);
        btn.setOnTouchListener(this);
        btn = findViewById(R.id.btn_confirm);
        btn.setOnTouchListener(this);


        mTh = intent.getParcelableExtra("thermostat");
        mSetTemp = mTh.getSetTemp();

        mAdjDelay = ADJ_INTERVAL;
        //调节步长较小时加快连续调节
        if (mTh.isCelsius() && mTh.getTempAdjSpan() < 5) {
            mAdjDelay = ADJ_INTERVAL_SHORT;
        }
        mHandler = new Handler();

        mMaxTemp = mTh.getMaxTemp();
        mMinTemp = mTh.getMinTemp();

        // tv_curr_set_temp shows the device's set temperature unchanged, while tv_act_value shows
        // the value being edited.
        TextView setTempView = findViewById(R.id.tv_curr_set_temp);
        mSetTempView = findViewById(R.id.tv_act_value);
        CharSequence temp = mTh.getFormattedSetTemp();
        setTempView.setText(temp);
        // An "OFF" set temperature is displayed as the minimum, formatted from mMinTemp before the
        // mode switch below adjusts it; mSetTemp itself keeps the off value.
        if (temp.equals("OFF")) {
            temp = Thermostat.getFormattedTemp(mMinTemp, mTh.isCelsius());
        }
        mSetTempView.setText(temp);

        // Modes 2 and 3 fall through into case 1 and take both the heat maximum and the cool
        // minimum. Mode 1 takes only the cool minimum and mode 0 only the heat maximum.
        int mode = mTh.getOperationMode();
        switch (mode) {
            case 2:
            case 3:
                mMaxTemp = mTh.getMaxHeatTemp();
            case 1:
                mMinTemp = mTh.getMinCoolTemp();
                break;
            case 0:
                mMaxTemp = mTh.getMaxHeatTemp();
                break;
            default:
                break;
        }
    }


    @Override
    public boolean onTouch(final View v, MotionEvent event) {
        int action = event.getAction();
        final int id = v.getId();
        if (MotionEvent.ACTION_DOWN == action) {
            int paddingPx = (int) getResources().getDimension(R.dimen.btn_press_effects_3);
            v.setPadding(paddingPx, paddingPx, paddingPx, paddingPx);

            mHandler.removeCallbacks(mRunnable);
            // The confirm button gets only the pressed padding. Any other id repeats, with btn_up
            // stepping up and every other id stepping down.
            if (R.id.btn_confirm != id) {
                mRunnable = new Runnable() {
                    @Override
                    public void run() {
                        if (R.id.btn_up == id) {
                            setTempUp();
                        } else {
                            setTempDown();
                        }
                        // Keeps repeating at mAdjDelay until ACTION_UP or ACTION_CANCEL removes it.
                        mHandler.postDelayed(this, mAdjDelay);
                        if (!mLongPressed) {
                            v.performHapticFeedback(HapticFeedbackConstants.LONG_PRESS);
                            mLongPressed = true;
                        }
                    }
                };
                // The first repeat comes 500 ms after the press.
                mHandler.postDelayed(mRunnable, 500);
            }
            // Reset after scheduling, so the first run sees false and gives haptic feedback once.
            mLongPressed = false;
        } else if (MotionEvent.ACTION_UP == action || MotionEvent.ACTION_CANCEL == action) {
            v.setPadding(0, 0, 0, 0);
            mHandler.removeCallbacks(mRunnable);
        }

        // Returns false on ACTION_DOWN, so a short tap still reaches onClick.
        return mLongPressed;
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_back:
                onBackPressed();
                break;
            case R.id.btn_up:
                setTempUp();
                break;
            case R.id.btn_down:
                setTempDown();
                break;
            case R.id.btn_confirm:
                Intent intent = new Intent();
                intent.putExtra("set_temp", mSetTemp);
                setResult(RESULT_OK, intent);
                finish();
                break;
            default:
                break;
        }
    }

    private void setTempUp() {
        // From the off value, up goes to the device's getMinTemp, not the mode-adjusted mMinTemp.
        // Steps use getTempAdjSpan in every unit, and the bound is checked before the step.
        if (mTh.withPeriodOff() && TuyaDev.TUYA_PERIOD_OFF_TEMP_VALUE == mSetTemp) {
            mSetTemp = mTh.getMinTemp();
            showSetTemp();
        } else if (mSetTemp < mMaxTemp) {
            mSetTemp += mTh.getTempAdjSpan();
            showSetTemp();
        }

    }

    private void setTempDown() {
        // Nothing happens at or below mMinTemp or at the off value, so down never moves away from
        // the off value.
        if (mSetTemp > mMinTemp && !(mTh.withPeriodOff() && TuyaDev.TUYA_PERIOD_OFF_TEMP_VALUE == mSetTemp)) {
            mSetTemp -= mTh.getTempAdjSpan();
            showSetTemp();
        }
    }

    private void showSetTemp() {
        mSetTempView.setText(Thermostat.getFormattedTemp(mSetTemp, mTh.isCelsius()));
    }

}
