/*
 * Edits a thermostat's vacation: leave and return times, anti-freeze and, on devices that allow
 * it, a vacation temperature. onCreate fills the screen from the Vacation carried by the parcelled
 * thermostat and hides the controls the device does not support. Picking a time runs as a chain of
 * Handler messages: a date dialog, then an hour dialog, then an OK step that clamps the value to
 * the screen's opening time and stores it in the Vacation. Confirm checks that the return comes
 * after the leave and within the device's maximum days, then returns the Vacation as the
 * "vacation" extra.
 */
package com.zenrodor.smartatiot;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.TimePickerDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.widget.DatePicker;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.TimePicker;

import androidx.appcompat.app.AppCompatActivity;

import com.zenrodor.smartatiot.tuyadev.thermostat.Thermostat;
import com.zenrodor.smartatiot.tuyadev.thermostat.Vacation;

import java.util.Calendar;

public class SetVacationActivity extends AppCompatActivity implements
        View.OnClickListener, View.OnTouchListener, SeekBar.OnSeekBarChangeListener
{
    private final static String TAG = "SetVacationActivity";

    /**
     * Message codes for the picker chain. Each date or time step is given the code to send once
     * its dialog is set, so the order is date, then time, then OK.
     */
    private final static int HANDLE_SET_LEAVE_DATE=1;
    private final static int HANDLE_SET_LEAVE_TIME=2;
    private final static int HANDLE_SET_LEAVE_OK=3;
    private final static int HANDLE_SET_RETURN_DATE=4;
    private final static int HANDLE_SET_RETURN_TIME=5;
    private final static int HANDLE_SET_RETURN_OK=6;

    private TextView mLeaveDate;
    private TextView mLeaveTime;
    private TextView mReturnDate;
    private TextView mReturnTime;
    private SeekBar mVacaTempSeek;
    private TextView mVacaTempView;

    private Handler mHandler;

    private Thermostat mTh;
    
    private Vacation mVacation;

    private Calendar mLeaveCalendar;
    private Calendar mReturnCalendar;
    /**
     * Time the screen opened. Picked times earlier than this are raised to it, and it is not
     * refreshed while the screen stays open.
     */
    private Calendar mCurrDateTime;

    private String mPid;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_set_vacation);

        mLeaveDate = findViewById(R.id.tv_leave_date);
        mLeaveTime = findViewById(R.id.tv_leave_time);
        mReturnDate = findViewById(R.id.tv_return_date);
        mReturnTime = findViewById(R.id.tv_return_time);
        findViewById(R.id.btn_confirm).setOnTouchListener(this);

        mVacaTempSeek = findViewById(R.id.seek_vaca_temp);
        mVacaTempSeek.setOnSeekBarChangeListener(this);
        mVacaTempView = this.findViewById(R.id.tv_vaca_set_temp);

        mCurrDateTime = Calendar.getInstance();

        Intent intent = getIntent();
        mTh = intent.getParcelableExtra("thermostat");
        mPid = intent.getStringExtra("pid");
        mVacation = mTh.getVacation();
        // With no Vacation nothing is filled in, and both calendars stay null.
        if( mVacation != null ){
            mLeaveCalendar = mVacation.getLeaveCalendar();
            mReturnCalendar = mVacation.getReturnCalendar();

            showDateTime(mLeaveDate, mLeaveTime, mLeaveCalendar);
            showDateTime(mReturnDate, mReturnTime, mReturnCalendar);

            // Leave date and time are only shown when vacation reservation is supported
            if( !mTh.canVacationReservation() ){
                mLeaveDate.setVisibility(View.GONE);
                mLeaveTime.setVisibility(View.GONE);
                findViewById(R.id.tv_txt_leave).setVisibility(View.GONE);
                findViewById(R.id.btn_date_leave).setVisibility(View.GONE);
            }else{
                // During a vacation the leave button is disabled. A vacation that is neither
                // running nor reserved starts with anti-freeze on.
                if( mVacation.isInVacation() ){
                    findViewById(R.id.btn_date_leave).setEnabled(false);
                }else if( !mVacation.isInReservation() ){
                    // Make sure to be in anti-freeze state at first
                    mVacation.turnOnAntiFreeze();
                }
            }

            findViewById(R.id.btn_anti_freeze).setSelected(mVacation.isAntiFreeze());

            // Hide anti-freeze button if thermostat supports an adjustable vacation temperature
            if( mTh.isVacationTempAdjustable() ){
                findViewById(R.id.btn_anti_freeze).setVisibility(View.GONE);
                
                int vacaTemp = mVacation.getTemp();
                int maxTemp = mTh.getVacationMaxTemp();
                int minTemp = mTh.getVacationMinTemp();
                int divider = mTh.getTempAdjDivider();

                // A stored temperature outside the device's range is reset to the minimum.
                if( vacaTemp < minTemp || vacaTemp > maxTemp ){
                    vacaTemp = minTemp;
                }else{
                    if( mTh.isCelsius() ){
                        // Check whether vacaTemp was set in Fahrenheit 
                        if( vacaTemp > maxTemp ){
                            vacaTemp = Utils.convF2C(vacaTemp);
                        }
                    }else{
                        // Check whether vacaTemp was set in Celsius 
                        if( vacaTemp < minTemp ){
                            vacaTemp = Utils.convC2F(vacaTemp);
                        }
                    }
                }

                // The bar counts steps of 10/divider from the minimum. For example, min 50, max
                // 300 and divider 2 give a max of (250/10)*2 = 50 steps of 5. A stored 125 shows
                // progress (75/10)*2 = 14, which maps back to 120, but setTemp below keeps 125
                // until the user moves the bar.
                mVacaTempSeek.setMax((maxTemp - minTemp)/ 10 *divider);
                mVacaTempSeek.setProgress((vacaTemp - minTemp)/ 10 *divider);
                mVacation.setTemp(vacaTemp);
                mVacaTempView.setText(Thermostat.getFormattedTemp(vacaTemp, mTh.isCelsius()));

            }else{
                // INVISIBLE keeps the temperature text's space, while the bar and its label are
                // removed from the layout.
                mVacaTempView.setVisibility(View.INVISIBLE);
                mVacaTempSeek.setVisibility(View.GONE);
                findViewById(R.id.tv_txt_temp).setVisibility(View.GONE);
            }
        }

        buildHandler();
    }

    /**
     * Shows the date and the time, in 12- or 24-hour form to match the thermostat.
     */
    private void showDateTime(TextView tvDate, TextView tvTime, Calendar dateTime){
        tvDate.setText(Utils.dateStr(dateTime));
        tvTime.setText(Utils.timeStr(dateTime, mTh.is12Hour()));
    }

    private void buildHandler(){
        // Each step's dialog callback sends the next code. If a dialog is dismissed without
        // setting a value, the chain ends and the OK step never runs.
        mHandler = new Handler(new Handler.Callback() {
            @Override
            public boolean handleMessage(Message msg) {
                switch(msg.what){
                    case HANDLE_SET_LEAVE_DATE:
                        setDate(mLeaveCalendar, HANDLE_SET_LEAVE_TIME);
                        break;
                    case HANDLE_SET_LEAVE_TIME:
                        setTime(mLeaveCalendar, HANDLE_SET_LEAVE_OK);
                        break;
                    case HANDLE_SET_LEAVE_OK:
                        if( mLeaveCalendar.before(mCurrDateTime))
                        {
                            // This is a clone rather than mCurrDateTime itself, so later pickers
                            // that edit this calendar don't move the opening-time reference.
                            mLeaveCalendar = (Calendar) mCurrDateTime.clone();
                        }
                        showDateTime(mLeaveDate, mLeaveTime, mLeaveCalendar);
                        // The leave minute is not zeroed, so a leave time raised to the opening
                        // time keeps that time's minutes.
                        mVacation.setLeaveCalendar(mLeaveCalendar);
                        break;
                    case HANDLE_SET_RETURN_DATE:
                        setDate(mReturnCalendar, HANDLE_SET_RETURN_TIME);
                        break;
                    case HANDLE_SET_RETURN_TIME:
                        setTime(mReturnCalendar, HANDLE_SET_RETURN_OK);
                        break;
                    case HANDLE_SET_RETURN_OK:
                        if( mReturnCalendar.before(mCurrDateTime) ){
                            mReturnCalendar = (Calendar) mCurrDateTime.clone();
                        }
                        // The hour picker already zeroes minutes, but a raised value copies the
                        // opening time. For example, if the screen opened at 14:37 and the value
                        // is raised, the return time becomes 14:00.
                        mReturnCalendar.set(Calendar.MINUTE, 0);
                        showDateTime(mReturnDate, mReturnTime, mReturnCalendar);
                        mVacation.setReturnCalendar(mReturnCalendar);
                        break;
                }
                return false;
            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.btn_date_leave:
                mHandler.sendEmptyMessage(HANDLE_SET_LEAVE_DATE);
                break;
            case R.id.btn_date_return:
                mHandler.sendEmptyMessage(HANDLE_SET_RETURN_DATE);
                break;
            case R.id.btn_back:
                onBackPressed();
                break;
            case R.id.btn_confirm:
                // The return must be strictly later than the leave, so equal times are rejected
                // too.
                if( !mReturnCalendar.after(mLeaveCalendar) ){
                    new AlertDialog.Builder(this)
                            .setTitle(R.string.error)
                            .setMessage(R.string.vacation_setting_conflict)
                            .setPositiveButton(R.string.ok, null)
                            .show();
                }else{
                    long interval = mReturnCalendar.getTimeInMillis() - mLeaveCalendar.getTimeInMillis();
                    // Whole hours, truncated. With maxDays 30 the limit is 30*24-1 = 719 hours, so
                    // exactly 30 days (720 hours) is refused while 29 days 23 hours passes.
                    int hours = (int) (interval/(3600*1000));
                    int maxDays = mTh.getMaxVacationDays();
                    if( hours > maxDays *24 - 1 ){
                        new AlertDialog.Builder(this)
                                .setTitle(R.string.error)
                                .setMessage(String.format(getString(R.string.fmt_vacation_over_days), maxDays))
                                .setPositiveButton(R.string.ok, null)
                                .show();
                    }else {
                        Intent data = new Intent();
                        data.putExtra("vacation", mVacation);
                        setResult(RESULT_OK, data);
                        finish();
                    }
                }
                break;
            case R.id.btn_anti_freeze:
                // The selected state mirrors the Vacation's flag, so the button shows the current
                // setting.
                mVacation.toggleAntiFreeze();
                v.setSelected(mVacation.isAntiFreeze());
                break;
        }
    }

    /**
     * DatePickerDialog months are zero-based like Calendar.MONTH, so values pass through
     * unchanged. set(year, month, day) keeps the calendar's hour and minute.
     */
    private void setDate(final Calendar calendar, final int nextHandle){
        int year = calendar.get(Calendar.YEAR);
        int month = calendar.get(Calendar.MONTH);
        int day = calendar.get(Calendar.DAY_OF_MONTH);
        DatePickerDialog dp = new DatePickerDialog(SetVacationActivity.this,
                new DatePickerDialog.OnDateSetListener() {
                    @Override
                    public void onDateSet(DatePicker view, int year, int month, int dayOfMonth) {
                        calendar.set(year, month, dayOfMonth);
                        mHandler.sendEmptyMessage(nextHandle);
                    }
                }, year, month, day);
        dp.show();
    }

    /**
     * Passes the calendar's hour with minute 0, and whatever minute is picked, the calendar stores
     * 0, so times are whole hours. 24-hour mode is used unless the thermostat is set to 12-hour.
     */
    private void setTime(final Calendar calendar, final int nextHandle){
        int hOfDay = calendar.get(Calendar.HOUR_OF_DAY);
        VacationTimePickerDialog tp = new VacationTimePickerDialog(SetVacationActivity.this,
                new TimePickerDialog.OnTimeSetListener() {
                    @Override
                    public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
                        calendar.set(Calendar.HOUR_OF_DAY, hourOfDay);
                        calendar.set(Calendar.MINUTE, 0);
                        mHandler.sendEmptyMessage(nextHandle);
                    }
                }, hOfDay, 0, !mTh.is12Hour());
        tp.show();
    }

    /**
     * Insets the confirm button by a dimension while it is pressed and restores zero padding on
     * release or cancel. Returning false lets the click still reach onClick.
     */
    @Override
    public boolean onTouch(View v, MotionEvent event) {
        int action = event.getAction();
        if( action == MotionEvent.ACTION_DOWN ){
            int px3 = (int) getResources().getDimension(R.dimen.btn_press_effects_3);
            v.setPadding(px3, px3, px3, px3);
        }else if( MotionEvent.ACTION_UP == action || MotionEvent.ACTION_CANCEL == action ){
            v.setPadding(0,0,0,0);
        }
        return false;
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        // Skips changes made in code, such as setProgress in onCreate, so they don't overwrite the
        // stored temperature.
        if( !fromUser ){
            return;
        }

        int minTemp = mTh.getVacationMinTemp();
        int divider = mTh.getTempAdjDivider();
        // This is the inverse of the onCreate mapping, using integer division. For example,
        // minimum 50, divider 3 and progress 4 give 50 + 40/3 = 63.
        int temp = minTemp + (progress * 10 / divider);
        mVacation.setTemp(temp);
        mVacaTempView.setText(Thermostat.getFormattedTemp(mVacation.getTemp(), mTh.isCelsius()));
        Log.d(TAG, "onProgressChanged(), vacaTemp="+mVacation.getTemp());
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
        Log.i(TAG, "onStartTrackingTouch()");
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
        Log.d(TAG, "onStopTrackingTouch()");
    }
}
