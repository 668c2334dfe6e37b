/*
 * Lets the user pick a comfort set temperature and a duration in whole hours for the thermostat
 * passed in the "thermostat" extra, then returns both as the result. onCreate seeds the values
 * from the device and sets the bounds. When comfort is already on, the starting duration is the
 * hours left until the device's manual end hour. Taps and press-and-hold both end up in setTemp or
 * setHours, which check the bounds and refresh the two text views. onTouch drives the repeating
 * hold through a Handler, and confirm returns "set_temp" and "hours" with RESULT_OK.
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

import java.util.Calendar;

public class SetComfortActivity extends AppCompatActivity implements View.OnClickListener, View.OnTouchListener {
    private static final String TAG = SetComfortActivity.class.getSimpleName();

    private Thermostat mTh;

    private TextView mTempView;
    private TextView mHourView;

    private int mTemp;
    private String mTempUnit;
    private int mMaxTemp;
    private int mMinTemp;
    /**
     * Stays at 1 unless the thermostat is already in comfort mode; setHours keeps it between
     * mMinHours and mMaxHours.
     */
    private int mHours = 1;
    private int mMinHours;
    private int mMaxHours;

    /**
     * Manual end time from the device; only index 0 is read, as an hour of the day.
     */
    private int[] mTime;


    private Handler mHandler;
    Runnable mRunnable;
    /**
     * Becomes true once the repeating runnable has run at least once during the current press.
     */
    private boolean mLongPressed = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_set_comfort);
        View btn;
        btn = findViewById(R.id.btn_confirm);
        btn.setOnTouchListener(this);

        mTempView = findViewById(R.id.tv_comfort_temp);
        mHourView = findViewById(R.id.tv_comfort_hour);

        btn = findViewById(R.id.btn_temp_up);
        btn.setOnTouchListener(this);
        btn = findViewById(R.id.btn_temp_down);
        btn.setOnTouchListener(this);
        btn = findViewById(R.id.btn_hour_up);
        btn.setOnTouchListener(this);
        btn = findViewById(R.id.btn_hour_down);
        btn.setOnTouchListener(this);


        Intent intent = getIntent();
        mTh = intent.getParcelableExtra("thermostat");

        mTemp = mTh.getSetTemp();
        if (mTh.isComfort()) {
            mTime = mTh.getManualEndTime();
            Calendar now = Calendar.getInstance();
            // Counts only whole hours to the end hour; minutes are ignored. Example: end hour 2 at
            // 22:xx gives 2 - 22 = -20, and adding 24 gives 4 hours across midnight. An end later
            // in this hour gives the 1-hour minimum.
            mHours = mTime[0] - now.get(Calendar.HOUR_OF_DAY);
            if (mHours < 0) {
                mHours += 24;
            }
            mHours = Math.max(mHours, 1);
        }

        mTempUnit = mTh.getTempUnit();
        mMaxTemp = mTh.getMaxTemp();
        mMinTemp = mTh.getMinTemp();
        mMaxHours = mTh.getMaxComfortHours();
        mMinHours = 1;
        // Both views are filled here, before the mode switch below changes mMinTemp or mMaxTemp.
        showTemp();
        showHours();

        mHandler = new Handler();

        // Modes 2 and 3 fall through into case 1, so they take both the heat maximum and the cool
        // minimum. Mode 1 takes only the cool minimum and mode 0 only the heat maximum. Any other
        // mode keeps getMaxTemp and getMinTemp.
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
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_back:
                onBackPressed();
                break;
            case R.id.btn_temp_up:
                setTemp(true);
                break;
            case R.id.btn_temp_down:
                setTemp(false);
                break;
            case R.id.btn_hour_up:
                setHours(true);
                break;
            case R.id.btn_hour_down:
                setHours(false);
                break;
            case R.id.btn_confirm:
                // The result Intent carries this class's simple name as its action.
                Intent intent = new Intent(TAG);
                intent.putExtra("set_temp", mTemp);
                intent.putExtra("hours", mHours);
                this.setResult(RESULT_OK, intent);
                finish();
                break;
            default:
                break;
        }
    }

    private void showTemp() {
        CharSequence temp;
        // When the device supports a period-off value and the temperature equals it, the minimum
        // temperature is shown instead of that value.
        if (mTh.withPeriodOff() && TuyaDev.TUYA_PERIOD_OFF_TEMP_VALUE == mTemp) {
            temp = Thermostat.getFormattedTemp(mMinTemp, mTh.isCelsius());
        } else {
            temp = Thermostat.getFormattedTemp(mTemp, mTh.isCelsius());
        }
        mTempView.setText(temp);
    }

    private void showHours() {
        StringBuilder hours = new StringBuilder();
        hours.append(mHours).append("H");
        mHourView.setText(hours);
    }

    private void setTemp(boolean increase) {
        // At the off value, up jumps to the device's own getMinTemp rather than the mode-adjusted
        // mMinTemp, and down does nothing.
        boolean isOffTemp = mTh.withPeriodOff() && TuyaDev.TUYA_PERIOD_OFF_TEMP_VALUE == mTemp;
        if (increase) {
            if (isOffTemp) {
                mTemp = mTh.getMinTemp();
            } else if (mTemp < mMaxTemp) {
                mTemp += mTh.isCelsius() ? mTh.getTempAdjSpan() : 10;
            }
        } else {
            if (!isOffTemp && mTemp > mMinTemp) {
                mTemp -= mTh.isCelsius() ? mTh.getTempAdjSpan() : 10;
            }
        }
        showTemp();
    }

    private void setHours(boolean increase) {
        if (increase) {
            if (mHours < mMaxHours) {
                mHours++;
            }
        } else {
            // mMinHours is 1, so this never takes the duration below one hour.
            if (mHours > mMinHours) {
                mHours--;
            }
        }
        showHours();
    }

    /**
     * Press-and-hold repeats: after 500 ms the action runs, then repeats every 150 ms until the
     * finger lifts or the touch is cancelled. The confirm button only gets the pressed padding.
     */
    @Override
    public boolean onTouch(final View v, MotionEvent event) {
        int action = event.getAction();
        if (MotionEvent.ACTION_DOWN == action) {
            // Pressed look: every side gets padding from btn_press_effects_3, which is cleared
            // again on up or cancel.
            int paddingPx = (int) getResources().getDimension(R.dimen.btn_press_effects_3);
            v.setPadding(paddingPx, paddingPx, paddingPx, paddingPx);

            final int id = v.getId();
            // Cancels any repeat still queued from an earlier press before a new one is scheduled.
            mHandler.removeCallbacks(mRunnable);
            if (R.id.btn_confirm != id) {
                mRunnable = new Runnable() {
                    @Override
                    public void run() {
                        switch (id) {
                            case R.id.btn_temp_up:
                                setTemp(true);
                                break;
                            case R.id.btn_temp_down:
                                setTemp(false);
                                break;
                            case R.id.btn_hour_up:
                                setHours(true);
                                break;
                            case R.id.btn_hour_down:
                                setHours(false);
                                break;
                            default:
                                break;
                        }
                        // Re-posts itself. Only removeCallbacks on ACTION_UP or ACTION_CANCEL stops the loop.
                        mHandler.postDelayed(this, 150);
                        if (!mLongPressed) {
                            v.performHapticFeedback(HapticFeedbackConstants.LONG_PRESS);
                            mLongPressed = true;
                        }
                    }
                };
                mHandler.postDelayed(mRunnable, 500);
            }
            // Reset after scheduling; the runnable runs no sooner than 500 ms later, so its first
            // run still sees false and gives haptic feedback once.
            mLongPressed = false;
        } else if (MotionEvent.ACTION_UP == action || MotionEvent.ACTION_CANCEL == action) {
            v.setPadding(0, 0, 0, 0);
            mHandler.removeCallbacks(mRunnable);
        }

        // Returns false on ACTION_DOWN, so the view keeps tracking the touch and a short tap still
        // reaches onClick. It returns true on ACTION_UP only after a repeat has run, which
        // consumes the event so no extra click follows the hold.
        return mLongPressed;
    }


}
