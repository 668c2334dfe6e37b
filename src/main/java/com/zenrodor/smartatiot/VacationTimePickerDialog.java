/*
 * A time picker for vacation settings where only whole hours count. It always opens at minute 0
 * and ignores the minute argument. When the user picks other minutes it shows a notice, then steps
 * the minutes back down to 0.
 */
package com.zenrodor.smartatiot;

import android.app.TimePickerDialog;
import android.content.Context;
import android.os.Handler;
import android.widget.TimePicker;
import android.widget.Toast;

public class VacationTimePickerDialog extends TimePickerDialog {
    private static final String TAG = "VacaTimePickerDlg";
    private Context mContext;
    private boolean showToast = false;
    private int minutes;
    private int hour;

    public VacationTimePickerDialog(Context context, OnTimeSetListener callback, int hourOfDay, int minute, boolean is24HourView) {
        super(context, callback, hourOfDay, 0, is24HourView);
        mContext = context;
    }
    public VacationTimePickerDialog(Context context,  int themeId, OnTimeSetListener callback, int hourOfDay, int minute,
                                    boolean is24HourView) {
        super(context, themeId, callback, hourOfDay, 0, is24HourView);
        mContext = context;
    }
    @Override
    public void onTimeChanged(TimePicker view, int hours, int min) {
        // After one second the minutes, first rounded down to a multiple of 5, drop by 5 every 100
        // ms, so 17 becomes 15, then 10, 5 and 0. showToast stays true until then, so changes made
        // by updateTime start no second rollback.
        if (min != 0 && !showToast) {
            Toast.makeText(mContext, R.string.minute_set_no_effect, Toast.LENGTH_SHORT).show();
            showToast = true;
            this.minutes = (min / 5) * 5;
            this.hour = hours;
            // roll the minutes back to 0 in steps of 5
            final Handler handler = new Handler();
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    minutes = minutes >= 5 ? minutes -5 : 0;
                    updateTime(hour, minutes);
                    if (minutes != 0) {
                        handler.postDelayed(this, 100);
                    } else {
                        showToast = false;
                    }
                }
            }, 1000);
        }
    }
}
