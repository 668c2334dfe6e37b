/*
 * Radio button for one period of a day schedule. It holds its own copy of a PeriodsOfDay.TimeTemp,
 * shows the time as its own text, and shows the heat and cool temperatures in two TextViews named
 * by XML attributes. findTempView must run once those views are in the activity, and setTimeTemp
 * must run before the adj methods. Until then, those methods leave the values unchanged.
 */
package com.zenrodor.smartatiot.radiobutton;

import android.app.Activity;
import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.widget.TextView;

import com.zenrodor.smartatiot.R;
import com.zenrodor.smartatiot.tuyadev.TuyaDev;
import com.zenrodor.smartatiot.tuyadev.thermostat.PeriodsOfDay;

public class PeriodRadioButton extends CustomRadioButton {
    private int heatViewId;
    private int coolViewId;
    private TextView timeView;
    private TextView heatTempView;
    private TextView coolTempView;
    private PeriodsOfDay.TimeTemp mTimeTemp;

    public PeriodRadioButton(Context context){
        this(context, null);
    }

    public PeriodRadioButton(Context context, AttributeSet attrs){
        this(context, attrs, 0);
    }

    public PeriodRadioButton(Context context, AttributeSet attrs, int defStyleAttr){
        super(context, attrs, defStyleAttr);
        // The period's time is written onto the button itself.
        timeView = this;

        TypedArray ta = context.obtainStyledAttributes(attrs, R.styleable.PeriodRadioButton);
        try {
            // A result of 0 means the attribute was not set, and findTempView then leaves that
            // view null.
            heatViewId = ta.getResourceId(R.styleable.PeriodRadioButton_heatTempView, 0);
            coolViewId = ta.getResourceId(R.styleable.PeriodRadioButton_coolTempView, 0);
        }finally {
            ta.recycle();
        }
    }

    public void findTempView(Activity act){
        if (heatViewId != 0){
            heatTempView = act.findViewById(heatViewId);
        }
        if (coolViewId != 0){
            coolTempView = act.findViewById(coolViewId);
        }
    }

    public void setTimeTemp(PeriodsOfDay.TimeTemp timeTemp){
        // Copies the value, so slider edits change only this button's TimeTemp and never the
        // caller's object.
        mTimeTemp = new PeriodsOfDay.TimeTemp(timeTemp);
        timeView.setText(mTimeTemp.timeStr());
        if (heatTempView != null){
            heatTempView.setText(mTimeTemp.heatTempStr());
        }
        if (coolTempView != null){
            coolTempView.setText(mTimeTemp.coolTempStr());
        }
    }

    public PeriodsOfDay.TimeTemp getTimeTemp(){
        return mTimeTemp;
    }

    public void adjTime(int progress, int startMinutes, int timeSpan){
        if (mTimeTemp != null){
            // Maps a slider step to minutes. With progress 3, timeSpan 30 and startMinutes 360,
            // minutes becomes 450.
            mTimeTemp.minutes = progress * timeSpan + startMinutes;
            timeView.setText(mTimeTemp.timeStr());
        }
    }

    public void adjHeatTemp(int progress, int startTemp, int tempDivider){
        if (mTimeTemp != null && heatTempView != null){
            // Multiplies by 10 before the integer division so less is truncated. With progress 5,
            // tempDivider 2 and startTemp 150, heatTemp becomes 175.
            mTimeTemp.heatTemp = progress * 10 / tempDivider + startTemp;
            heatTempView.setText(mTimeTemp.heatTempStr());
        }
    }

    public void adjCoolTemp(int progress, int startTemp, int tempDivider){
        if (mTimeTemp != null && coolTempView != null){
            mTimeTemp.coolTemp = progress * 10 / tempDivider + startTemp;
            coolTempView.setText(mTimeTemp.coolTempStr());
        }
    }

    /**
     * Requires setTimeTemp to have run, since mTimeTemp is dereferenced without a check. Only the
     * heat side is marked; coolTemp and its view are left unchanged.
     */
    public void periodOff(){
        // A heat temperature of 990 marks the period as switched off.
        mTimeTemp.heatTemp = TuyaDev.TUYA_PERIOD_OFF_TEMP_VALUE;
        timeView.setText(mTimeTemp.timeStr());
        if (heatTempView != null){
            heatTempView.setText("OFF");
        }
    }
}
