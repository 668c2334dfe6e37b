/*
 * Edits the time and temperature of each period in a thermostat's day program and sends it to the
 * device. onCreate reads the day511 value, the period count and the device id from the Intent,
 * builds the Thermostat and sets up the seek bars. onPostResume requests a day program, and
 * onDeviceStateChanged fills the period buttons when the program data comes back. Tapping a period
 * button binds the time and temperature seek bars to it, with its time range bounded by its
 * neighbours, and user seek bar moves edit that button's value. Confirm publishes the edited
 * periods for one day or, in copy mode, copies them to the chosen days one at a time, each next
 * copy triggered by the device's program report.
 */
package com.zenrodor.smartatiot;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.collection.ArraySet;

import com.zenrodor.smartatiot.radiobutton.PeriodRadioButton;
import com.zenrodor.smartatiot.tuyadev.TuyaDev;
import com.zenrodor.smartatiot.tuyadev.thermostat.DataType;
import com.zenrodor.smartatiot.tuyadev.thermostat.PeriodsOfDay;
import com.zenrodor.smartatiot.tuyadev.thermostat.ProgType;
import com.zenrodor.smartatiot.tuyadev.thermostat.Thermostat;
import com.zenrodor.smartatiot.tuyadev.thermostat.protocol_ki.TH15102_ANWO;
import com.zenrodor.smartatiot.tuyadev.thermostat.protocol_ki.TH2168;
import com.tuya.smart.home.sdk.TuyaHomeSdk;
import com.tuya.smart.sdk.api.IDevListener;
import com.tuya.smart.sdk.bean.DeviceBean;

import java.util.Arrays;
import java.util.Iterator;
import java.util.Set;

/**
 * This Activity is used to set the periods of a day program on a device.
 * This is a common base class.
 *
 * {@link SetPeriodsDualTempActivity}
 */

public class SetPeriodsActivity extends AppCompatActivity implements View.OnClickListener,
        SeekBar.OnSeekBarChangeListener, IDevListener, Thermostat.Callback {
    protected static final String TAG = "SetPeriodsActivity";
    /**
     * Drawable levels for day button backgrounds: not selected, the day being edited, and a day
     * chosen as a copy target.
     */
    protected static final int IMG_LVL_DAY_DISABLE = 0;
    protected static final int IMG_LVL_DAY = 1;
    protected static final int IMG_LVL_DAY_COPY_DEST = 2;

    /**
     * Created in onCreate from the device bean; every read and publish of program data goes
     * through it.
     */
    protected Thermostat mTh;
    /**
     * The day button being edited; set only outside day511 mode.
     */
    protected View mCurrDayView = null;
    /**
     * The period button the seek bars edit, and below it that button's allowed time range as {min,
     * max} minutes from getTimeAdjLimit.
     */
    protected PeriodRadioButton mCurrPeriodBtn = null;
    protected int mCurrPeriodTimeLimit[];
    /**
     * Program type requested from the device: P4 or P6 by period count, or DAY511 in day511 mode.
     */
    int mSelProgType;
    protected View mConfirmButton;
    protected View mCancelButton;
    protected View mCopyButton;
    protected SeekBar mTimeSeek;
    protected SeekBar mTempSeek;
    /**
     * The lowest temperature on mTempSeek for the operation mode, before the "period off" step.
     */
    protected int mMinTemp;
    /**
     * Day buttons chosen as copy targets while mCopy is set; emptied when copying ends or is
     * cancelled.
     */
    protected ArraySet<View> mCopyTargetSet;
    protected boolean mCopy;
    /**
     * The values 1, 6 and 7 select the day511 layouts and titles; anything else means per-weekday
     * editing.
     */
    protected int mDay511;
    protected int mTotalPeriods;
    /**
     * Set by a confirm, or at start when the chosen program type differs from the device's on
     * protocols other than th1252_v3.3; makes back return RESULT_OK.
     */
    protected boolean mConfirmBtnPressed;
    /**
     * getCurrDayTimeTempArray fills its slots in this order; buttons a layout lacks are skipped
     * wherever these ids are looked up.
     */
    protected final int[] mPeriodButtonIds = {R.id.btn_period_wake, R.id.btn_period_leave,
        R.id.btn_period_lunch, R.id.btn_period_coffee, R.id.btn_period_return,
        R.id.btn_period_sleep};
    /**
     * Index 0 is a filler so a day number 1 to 7 indexes its button directly.
     */
    protected final int[] mDayButtonIds = {0, R.id.btn_mon, R.id.btn_tue, R.id.btn_wed,
        R.id.btn_thu, R.id.btn_fri, R.id.btn_sat, R.id.btn_sun};
    /**
     * True while a requested program is awaited; the next program report then reloads the period
     * buttons.
     */
    boolean mDoUpdate;
    protected AlertDialog mLoadingDlg;
    Runnable mCopyRunnable;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Intent intent = getIntent();
        mDay511 = intent.getIntExtra("day511", 0);
        mTotalPeriods = intent.getIntExtra("periods", 0);
        // Sets the content view, so it must run before any findViewById, and it needs mDay511 and
        // mTotalPeriods read first.
        initProgTypeAndLayout();

        String devId = intent.getStringExtra("devId");
        DeviceBean deviceBean = TuyaHomeSdk.getDataInstance().getDeviceBean(devId);
        mTh = (Thermostat) TuyaDev.create(deviceBean, this);
        mTh.setCallback(this);
        /* Call parseDps() after TH object is created. */
        mTh.parseDps(deviceBean.dps);

        mTimeSeek = findViewById(R.id.seek_time);
        mTimeSeek.setOnSeekBarChangeListener(this);
        mConfirmButton = findViewById(R.id.btn_confirm);
        mCancelButton = findViewById(R.id.btn_cancel);

        if (!isDay511()) {
            mCopyButton = findViewById(R.id.btn_copy);
            mCopyTargetSet = new ArraySet<>();
            int today = Utils.getToday();
            // Editing starts on today's day button, marked by its background level.
            mCurrDayView = findViewById(mDayButtonIds[today]);
            mCurrDayView.getBackground().setLevel(IMG_LVL_DAY);
            // When the chosen period count differs from the device's program type, th1252_v3.3
            // devices show Confirm so the user must send it; other protocols count as already
            // confirmed, so back still reports the new count.
            if (mSelProgType != mTh.getProgType()) {
                String protocol = mTh.getProtocol();
                if (protocol.equals("th1252_v3.3") || protocol.equals("th1252_v3.3.1"))
                    mConfirmButton.setVisibility(View.VISIBLE);
                else
                    mConfirmBtnPressed = true;
            }
        }
        initTempSeek();
        periodButtonsFindTempView();
    }

    /**
     * A missing day511 extra reads as 0 and therefore means per-weekday mode.
     */
    protected boolean isDay511() {
        return (1 == mDay511) || (6 == mDay511) || (7 == mDay511);
    }

    /**
     * Per-weekday mode picks the 4 or 6 period layout, any count other than 4 giving 6. Day511
     * mode picks a layout and title by mDay511, and for any other value no layout is set.
     */
    protected void initProgTypeAndLayout() {
        if (!isDay511()) {
            mSelProgType = (4 == mTotalPeriods) ? ProgType.P4 : ProgType.P6;
            int layout = (4 == mTotalPeriods) ? R.layout.activity_set_4_periods :
                R.layout.activity_set_6_periods;
            setContentView(layout);
            return;
        }

        mSelProgType = ProgType.DAY511;
        int layout, titleId;
        switch (mDay511) {
            case 1:
                layout = R.layout.activity_set_6p_of_day;
                titleId = R.string.weekdays_6p;
                break;
            case 6:
                layout = R.layout.activity_set_4p_of_day;
                titleId = R.string.saturday_4p;
                break;
            case 7:
                layout = R.layout.activity_set_4p_of_day;
                titleId = R.string.sunday_4p;
                break;
            default:
                return;
        }

        setContentView(layout);
        TextView tv = findViewById(R.id.tv_title);
        tv.setText(titleId);
    }

    /**
     * Sets the temperature seek bar's scale. The range starts from the device limits and is
     * narrowed by operation mode: 0 caps it at the max heat temperature, 1 raises the floor to the
     * min cool temperature, 2 and 3 do both, and other modes keep the device range. With period
     * off, one extra tempAdjSpan below mMinTemp gives a step 0 for off. Example: max 350, min 50,
     * divider 2 gives ((350 - 50) * 2) / 10 = 60 steps.
     */
    protected void initTempSeek() {
        mTempSeek = findViewById(R.id.seek_temp);
        mTempSeek.setOnSeekBarChangeListener(this);

        int maxTemp = mTh.getMaxTemp();
        int minTemp = mTh.getMinTemp();

        switch (mTh.getOperationMode()) {
        case 0:
            maxTemp = mTh.getMaxHeatTemp();
            break;
        case 1:
            minTemp = mTh.getMinCoolTemp();
            break;
        case 2:
        case 3:
            maxTemp = mTh.getMaxHeatTemp();
            minTemp = mTh.getMinCoolTemp();
            break;
        }
        mMinTemp = minTemp;
        if (mTh.withPeriodOff())
            minTemp -= mTh.getTempAdjSpan();
        int tempAdjDivider = mTh.getTempAdjDivider();
        int maxSeekBar = ((maxTemp - minTemp) * tempAdjDivider) / 10;
        mTempSeek.setMax(maxSeekBar);
    }

    /**
     * Lets each present period button find its temperature view; skipped until the thermostat has
     * period data.
     */
    private void periodButtonsFindTempView() {
        PeriodsOfDay periodsOfDay = mTh.getPeriodsOfDay();
        if (null == periodsOfDay) return;
        for (int id : mPeriodButtonIds) {
            PeriodRadioButton btn = findViewById(id);
            if (null != btn) {
                btn.findTempView(this);
            }
        }
    }

    @Override
    protected void onPostResume() {
        super.onPostResume();
        if (null != mTh) {
            mDoUpdate = true;
            mLoadingDlg = Utils.showWaitingProgress(this, R.string.loading);
            if (isDay511())
                mTh.getDayProgram(mSelProgType, mDay511);
            else {
                int today = Utils.getToday();
                mTh.getDayProgram(mSelProgType, today);
            }
            Log.d(TAG, "onPostResume()");
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (null != mTh) mTh.onDestroy();
    }

    @Override
    public void onBackPressed() {
        if (mConfirmBtnPressed && !isDay511()) {
            Intent data = new Intent();
            data.putExtra("periods", mTotalPeriods);
            setResult(RESULT_OK, data);
            finish();
        }
        else super.onBackPressed();
    }

    /**
     * Maps the period's minutes into time seek steps of getTimeAdjSpan counted from limits[0].
     * Example: limits {370, 470} with span 10 give max 10, and 420 minutes gives progress 5;
     * integer division drops any remainder.
     */
    protected void setSeekBar(PeriodsOfDay.TimeTemp tt, int[] limits) {
        int timeDiv = mTh.getTimeAdjSpan();
        int maxSeekBar = (limits[1] - limits[0]) / timeDiv;
        mTimeSeek.setMax(maxSeekBar);
        int progress = (tt.minutes - limits[0]) / timeDiv;
        mTimeSeek.setProgress(progress);

        setTempSeekBar(tt);
    }

    /**
     * Uses the same shifted minimum as onProgressChanged, so step 0 stays 'off'. Example: mMinTemp
     * 50 with span 5 and period off gives a base of 45; heatTemp 200 with divider 2 gives ((200 -
     * 45) * 2) / 10 = 31.
     */
    protected void setTempSeekBar(PeriodsOfDay.TimeTemp tt) {
        int minTemp = mMinTemp;
        int tempAdjDivider = mTh.getTempAdjDivider();
        if (mTh.withPeriodOff())
            minTemp -= mTh.getTempAdjSpan();

        if (tt.isPeriodOff()) mTempSeek.setProgress(0);
        else {
            int progress = ((tt.heatTemp - minTemp) * tempAdjDivider) / 10;
            mTempSeek.setProgress(progress);
        }
    }

    @Override
    public void onClick(View v) {
        // Dispatch by tag: day buttons carry a numeric tag, period buttons a tag such as "P1" that
        // fails Integer parsing, and other controls have no tag and are handled by id.
        Object tag = v.getTag();
        if (null != tag) {
            try {
                int day = Integer.valueOf((String) tag);
                // Tapping the day already being edited does nothing.
                if (mCurrDayView != v) {
                    if (mCopy) {
                        /* Switch between "selected"/"not selected" states. */
                        if (IMG_LVL_DAY_COPY_DEST != v.getBackground().getLevel()) {
                            v.getBackground().setLevel(IMG_LVL_DAY_COPY_DEST);
                            mCopyTargetSet.add(v);
                            mConfirmButton.setVisibility(View.VISIBLE);
                        } else {
                            v.getBackground().setLevel(IMG_LVL_DAY_DISABLE);
                            mCopyTargetSet.remove(v);
                            if (mCopyTargetSet.isEmpty()) mConfirmButton.setVisibility(View.INVISIBLE);
                        }
                    } else {
                        /* Load the program of the newly selected day. */
                        mDoUpdate = true;
                        mCurrDayView.getBackground().setLevel(IMG_LVL_DAY_DISABLE);
                        v.getBackground().setLevel(IMG_LVL_DAY);
                        mCurrDayView = v;
                        // Because mDoUpdate was set above, the report for this day reloads the
                        // period buttons and dismisses the loading dialog.
                        mTh.publishReqProgram(day);
                        if (mConfirmBtnPressed)
                            setConfirmCancelButtonsVisible(View.INVISIBLE);
                        if (null != mLoadingDlg) mLoadingDlg.show();
                    }
                }
            } catch (Exception e) {
                /* A non-numeric tag belongs to a period button. */
                if (e instanceof NumberFormatException) {
                    mCurrPeriodBtn = (PeriodRadioButton) v;
                    // The range is fixed here from the neighbours' current times and bounds later
                    // time seek moves.
                    mCurrPeriodTimeLimit = getTimeAdjLimit((String) tag);
                    PeriodsOfDay.TimeTemp tt = mCurrPeriodBtn.getTimeTemp();
                    Log.d(TAG, "limits=" + Arrays.toString(mCurrPeriodTimeLimit));
                    setSeekBar(tt, mCurrPeriodTimeLimit);
                }
            }
        }
        else {
            switch (v.getId()) {
            case R.id.btn_back:
                onBackPressed();
                break;
            case R.id.btn_confirm:
                // The array is read from the buttons, so it includes edits not yet sent.
                mConfirmBtnPressed = true;
                PeriodsOfDay.TimeTemp[] tt = getCurrDayTimeTempArray();
                // In copy mode the current day's periods go to every chosen target instead of the
                // current day.
                if (mCopy) {
                    mCopyButton.setSelected(false);
                    sendCopiedProgram(mCopyTargetSet, tt);
                    break;
                }
                mLoadingDlg = Utils.showWaitingProgress(this, R.string.loading);
                String day;
                // Day511 mode sends its day value; otherwise the current day button's numeric tag
                // names the day.
                if (isDay511())
                    day = String.valueOf(mDay511);
                else
                    day = (String) mCurrDayView.getTag();
                // The loading dialog is dismissed when the device's program report reaches
                // onDeviceStateChanged.
                mTh.publishSetProgram(day, tt);
                setConfirmCancelButtonsVisible(View.INVISIBLE);
                break;
            case R.id.btn_copy:
                // From here day taps toggle copy targets instead of loading days; Confirm appears
                // once a target is chosen.
                mCopy = true;
                v.setSelected(true);
                mCancelButton.setVisibility(View.VISIBLE);
                break;
            case R.id.btn_cancel:
                setConfirmCancelButtonsVisible(View.INVISIBLE);
                if (mCopy) {
                    mCopy = false;
                    mCopyButton.setSelected(false);
                    /* Display the background of the original state. */
                    for (View dayView : mCopyTargetSet) {
                        dayView.getBackground().setLevel(IMG_LVL_DAY_DISABLE);
                    }
                    mCopyTargetSet.clear();
                }
                // Cancel drops edits by reloading every button from the thermostat's stored
                // periods, then re-syncs the seek bars for the selected period.
                initPeriodButtonsData();
                PeriodsOfDay.TimeTemp currTt = mCurrPeriodBtn.getTimeTemp();
                int[] limits = getTimeAdjLimit(mCurrPeriodBtn.getTag().toString());
                setSeekBar(currTt, limits);
                break;
            }
        }
    }

    /**
     * Builds the array sent to the device, sized by the thermostat's period count and filled from
     * the present buttons; slots beyond them stay null unless mirrored below.
     */
    private PeriodsOfDay.TimeTemp[] getCurrDayTimeTempArray() {
        PeriodsOfDay.TimeTemp tt[] = new PeriodsOfDay.TimeTemp[mTh.getPeriodsOfDay().size()];
        int i = 0;
        for (int id : mPeriodButtonIds) {
            PeriodRadioButton btn = findViewById(id);
            if (null != btn) {
                tt[i++] = btn.getTimeTemp();
            }
        }

        /* For SAT / SUN in 5/2 mode, P5 / P6 mirror the displayed P3 / P4. */
        if ((mTh.getProgType() == ProgType.DAY511) && ((6 == mDay511) || (7 == mDay511))) {
            tt[4] = tt[2];
            tt[5] = tt[3];
        }

        return tt;
    }

    private void sendCopiedProgram(final Set<View> destDaySet, final PeriodsOfDay.TimeTemp[] tt) {
        final Iterator<View> iterator = destDaySet.iterator();
        mLoadingDlg = Utils.showWaitingProgress(this, R.string.loading);
        /* Each run copies to one day; it is run again when the device reports the program. */
        mCopyRunnable = new Runnable() {
            @Override
            public void run() {
                if (iterator.hasNext()) {
                    View dayView = iterator.next();
                    String day = dayView.getTag().toString();
                    mTh.copyProgram(day, tt);
                    dayView.getBackground().setLevel(IMG_LVL_DAY_DISABLE);
                } else {
                    mTh.copyProgramFinished();
                    mCopy = false;
                    destDaySet.clear();
                    if (null != mLoadingDlg) mLoadingDlg.dismiss();
                    setConfirmCancelButtonsVisible(View.INVISIBLE);
                }
            }
        };
        // Only the first run is posted here; when no target remains, the end branch closes copy
        // mode, clears the targets and hides Confirm/Cancel.
        new Handler().post(mCopyRunnable);
    }

    /**
     * Names the neighbouring period by number, so "P3" gives "P2" here and "P4" in getNextPeriod;
     * getTimeAdjLimit never asks for the neighbour of P1 before it, or of the last period after
     * it.
     */
    private String getLastPeriod(String period) {
        int p = Integer.valueOf(period.substring(1)) - 1;
        return "P" + p;
    }

    private String getNextPeriod(String period) {
        int p = Integer.valueOf(period.substring(1)) + 1;
        return "P" + p;
    }

    /**
     * Returns the time and temperature of the button tagged with this period, or null when the
     * layout has no such button.
     */
    private PeriodsOfDay.TimeTemp getTimeTempFromButton(String period) {
        for (int id : mPeriodButtonIds) {
            PeriodRadioButton btn = findViewById(id);
            if (null != btn && period.equals(btn.getTag().toString())) {
                return btn.getTimeTemp();
            }
        }
        return null;
    }

    /**
     * Returns the {min, max} minutes a period may take, keeping periods in order and at least one
     * getTimeAdjSpan apart. Devices like ATP1 allow the whole day. Otherwise P1 starts at 0, the
     * last period (P4 or P6 by count) ends at 1440 minus the span, and any bound still -1 comes
     * from a neighbour's time. Example: span 10, P1 at 360 and P3 at 480 give P2 {370, 470}.
     */
    private int[] getTimeAdjLimit(String period) {
        int minMax[] = new int[] {-1, -1}; /* min, max = minMax[0], minMax[1] */
        int timeDiv = mTh.getTimeAdjSpan();
        if (mTh.isLikeATP1Programming()) {
            minMax[0] = 0;
            minMax[1] = 1440 - timeDiv;
        }
        else if (period.equals("P1"))
            minMax[0] = 0;
        else if ((period.equals("P4") && 4 == mTotalPeriods) || (period.equals("P6") && 6 == mTotalPeriods))
            minMax[1] = 1440 - timeDiv;
        if (minMax[0] == -1)
            minMax[0] = getTimeTempFromButton(getLastPeriod(period)).minutes + timeDiv;
        if (minMax[1] == -1)
            minMax[1] = getTimeTempFromButton(getNextPeriod(period)).minutes - timeDiv;
        return minMax;
    }

    /* For the period buttons. */
    private void initPeriodButtonsData() {
        PeriodsOfDay periodsOfDay = mTh.getPeriodsOfDay();
        if (null == periodsOfDay) return;

        /* Set TT to period buttons. */
        /* For SAT / SUN in 5/2 mode, show P5 / P6 on the P3 / P4 buttons,
         * except for the devices listed in "if()" below. */
        if ((mTh.getProgType() == ProgType.DAY511) && !(mTh instanceof TH2168) &&
                (!(mTh instanceof TH15102_ANWO)) && ((6 == mDay511) || (7 == mDay511))) {
            /* Proxy TT data. */
            periodsOfDay.put("P3", periodsOfDay.get("P5"));
            periodsOfDay.put("P4", periodsOfDay.get("P6"));
        }

        // Each present button takes the entry stored under its own tag, so the layout decides
        // which periods are shown.
        for (int id : mPeriodButtonIds) {
            PeriodRadioButton btn = findViewById(id);
            if (null != btn) {
                String id_str = btn.getTag().toString();
                PeriodsOfDay.TimeTemp tt_data = periodsOfDay.get(id_str);
                btn.setTimeTemp(tt_data);
            }
        }
    }

    /**
     * Keeps mCcButtonVisible in step, so seek bar moves only show the buttons while they are
     * hidden.
     */
    protected void setConfirmCancelButtonsVisible(int visibility) {
        mConfirmButton.setVisibility(visibility);
        mCancelButton.setVisibility(visibility);
        mCcButtonVisible = (View.VISIBLE == visibility);
    }

    boolean mCcButtonVisible = false;
    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        // Ignores programmatic changes, such as those from setSeekBar, so only user moves show
        // Confirm/Cancel and edit the period.
        if (!fromUser)
            return;

        if (!mCcButtonVisible)
            setConfirmCancelButtonsVisible(View.VISIBLE);

        // Time moves count from the lower limit captured when the period was selected, in steps of
        // getTimeAdjSpan.
        if (seekBar == mTimeSeek)
            mCurrPeriodBtn.adjTime(progress, mCurrPeriodTimeLimit[0], mTh.getTimeAdjSpan());
        else {
            int minTemp = mMinTemp;
            int tempAdjDivider = mTh.getTempAdjDivider();
            if (mTh.withPeriodOff()) {
                // Step 0 is the extra step added by initTempSeek and turns the period off.
                if (0 == progress) {
                    mCurrPeriodBtn.periodOff();
                    return;
                }
                minTemp -= mTh.getTempAdjSpan();
            }
            // The shifted minimum matches setTempSeekBar, so steps map back to the same
            // temperatures.
            mCurrPeriodBtn.adjHeatTemp(progress, minTemp, tempAdjDivider);
        }
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
        Log.i(TAG, "onStartTrackingTouch()");
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
        Log.d(TAG, "onStopTrackingTouch()");
    }

    @Override
    public void onDevInfoUpdate(String devId) {
    }

    @Override
    public void onDpUpdate(String devId, String dps) {
        Log.d(TAG, "onDpUpdate(), dpStr=" + dps);
        mTh.parseDpUpdate(dps);
    }

    @Override
    public void onRemoved(String devId) {
    }

    @Override
    public void onStatusChanged(String devId, boolean online) {
    }

    @Override
    public void onNetworkStatusChanged(String devId, boolean status) {
    }

    @Override
    public void onDeviceStateChanged(Thermostat th, String dpIds) {
        // Classifies the report by the changed dp ids.
        int dataType = DataType.getDataType(th, dpIds);
        // Only program data is handled; other reports neither reload the buttons nor dismiss the
        // loading dialog.
        if (DataType.PROG_DATA != dataType)
            return;

        // Only the first program report after a request reloads the buttons and selects the first
        // (wake) period; later reports, such as the one after a set, leave unsent edits alone.
        if (mDoUpdate) {
            initPeriodButtonsData();
            mDoUpdate = false;
            mCurrPeriodBtn = findViewById(R.id.btn_period_wake);
            mCurrPeriodBtn.setChecked(true);
            mCurrPeriodTimeLimit = getTimeAdjLimit((String) mCurrPeriodBtn.getTag());

            PeriodsOfDay.TimeTemp tt = mCurrPeriodBtn.getTimeTemp();
            int[] limits = getTimeAdjLimit(mCurrPeriodBtn.getTag().toString());
            setSeekBar(tt, limits);
        }

        // In copy mode each program report advances the copy to the next target; otherwise it ends
        // the wait.
        if (!mCopy) {
            if (null != mLoadingDlg) mLoadingDlg.dismiss();
        } else {
            mCopyRunnable.run();
        }
    }
}
