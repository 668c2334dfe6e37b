/*
 * Lets the user shift a thermostat's shown temperature by a calibration step and returns the
 * chosen scale. The Thermostat arrives as a parcel in the intent. Its calibration scale maps to a
 * seek bar position as scale - 2, and position 6 means no offset. onCreate removes the current
 * offset to get mRealTemp, each user move recomputes the preview from it, and confirm returns the
 * scale as cal_scale with RESULT_OK.
 */
package com.zenrodor.smartatiot;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.zenrodor.smartatiot.tuyadev.thermostat.Thermostat;
import com.zenrodor.smartatiot.tuyadev.thermostat.protocol_ki.TH1903PTY;

public class SettingTempAdjustActivity extends AppCompatActivity
        implements View.OnClickListener, SeekBar.OnSeekBarChangeListener {

    private final String TAG = "SettingTempAdjustActivity";

    private Thermostat mTh;
    private TextView mCurrTempView;
    private View mBtnConfirm;
    private int mRealTemp;      // current temperature without the calibration offset
    /**
     * The calibration scale as the thermostat stores it, equal to the seek position plus 2.
     */
    private int mScale = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_set_temp_adjust);

        TempAdjustSeekBar sb = findViewById(R.id.seekBar);
        sb.setOnSeekBarChangeListener(this);

        mCurrTempView = findViewById(R.id.tv_curr_temp);
        Intent it = getIntent();
        mTh = it.getParcelableExtra("thermostat");
        int temp = mTh.getCurrTemp();
        mScale = mTh.getTempCalibrationScale();
        int index = mScale - 2;
        mCurrTempView.setText(mTh.getFormattedCurrTemp());

        sb.setTempUnit(mTh.isCelsius()? "c" : "f");
        sb.setProgress(index);
        // Example in Celsius: scale 10 gives position 8 and offset (8-6)*5 = 10, so a shown 250
        // becomes a real 240. The setProgress call above arrives with fromUser false, so it does
        // nothing even though mBtnConfirm is not looked up yet.
        mRealTemp = temp - (index-6) * (mTh.isCelsius()? 5 : 10);

        mBtnConfirm = findViewById(R.id.btn_confirm);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.btn_back:
                onBackPressed();
                break;
            case R.id.btn_confirm:
                Intent it = new Intent();
                it.putExtra("cal_scale", mScale);   // return this value to outer activity
                setResult(RESULT_OK, it);
                finish();
        }
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        if (fromUser) {
            // Each step shifts the temperature by 5 units in Celsius, 10 in Fahrenheit
            mScale = progress + 2;
            int offset = progress - 6;   // calibration offset
            offset *= mTh.isCelsius()? 5 : 10;
            int tmp = mRealTemp + offset;

            // Confirm is disabled while the preview is below -100.
            if (tmp >= -100)
                mBtnConfirm.setEnabled(true);
            else
                mBtnConfirm.setEnabled(false);

            // TH1903PTY gets an extra flag, which is true when the value is below 1000.
            if (mTh instanceof TH1903PTY)
                mCurrTempView.setText(Thermostat.getFormattedTemp(
                                            tmp, mTh.isCelsius(), (tmp<1000)));
            else
                mCurrTempView.setText(Thermostat.getFormattedTemp(tmp, mTh.isCelsius()));
        }
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {

    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {

    }
}
