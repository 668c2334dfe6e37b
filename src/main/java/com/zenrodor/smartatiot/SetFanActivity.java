/*
 * Shows the fan choices for the thermostat passed in "thermostat" as a ConstraintRadioGroup,
 * preselects the current speed, and on confirm returns the checked choice. The radio group is both
 * the content view and the source of the result, so confirm reads the checked button's tag rather
 * than any stored field. The result holds "fan_mode" and "fan_speed" with RESULT_OK.
 */
package com.zenrodor.smartatiot;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RadioButton;

import androidx.appcompat.app.AppCompatActivity;

import com.zenrodor.smartatiot.radiobutton.ConstraintRadioGroup;
import com.zenrodor.smartatiot.tuyadev.thermostat.Thermostat;

public class SetFanActivity extends AppCompatActivity implements View.OnClickListener {
    private static final String TAG = SetFanActivity.class.getSimpleName();

    private Thermostat mTh;
    private ConstraintRadioGroup mRadioGroup;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LayoutInflater inflater = LayoutInflater.from(this);
        // Inflated with no parent because the radio group itself becomes the whole content view
        // and is kept for reading the selection.
        mRadioGroup = (ConstraintRadioGroup) inflater.inflate(R.layout.activity_set_fan, null);
        setContentView(mRadioGroup);

        Intent intent = getIntent();
        mTh = intent.getParcelableExtra("thermostat");

        // Operation mode 4 disables the smart choice.
        if (mTh.getOperationMode() == 4) {
            findViewById(R.id.btn_fan_smart).setEnabled(false);
        }

        // Preselection happens only for protocol version 1 or three-stage fans: speeds 1, 2 and 3
        // check low, medium and high, and any other value checks smart.
        if (mTh.getProtocolVersion() == 1 || mTh.isFanSpeed3Stage()) {
            int fanSpeed = mTh.getFanSpeed();
            switch (fanSpeed) {
                case 1:
                    RadioButton btn = findViewById(R.id.btn_fan_low);
                    btn.setChecked(true);
                    break;
                case 2:
                    btn = findViewById(R.id.btn_fan_med);
                    btn.setChecked(true);
                    break;
                case 3:
                    btn = findViewById(R.id.btn_fan_high);
                    btn.setChecked(true);
                    break;
                default:
                    btn = findViewById(R.id.btn_fan_smart);
                    btn.setChecked(true);
                    break;
            }
        } else {
            mTh.getFanMode();
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_back:
                onBackPressed();
                break;
            case R.id.btn_confirm:
                // The checked button's tag is the speed string. "smart" maps fan_mode to "auto"
                // and any other tag to "on", and the tag itself is returned as fan_speed.
                String fanSpeed = (String) mRadioGroup.getCheckedButtonTag();

                String fan = "on";
                if ("smart".equals(fanSpeed)) {
                    fan = "auto";
                }

                Intent intent = new Intent();
                intent.putExtra("fan_mode", fan);
                intent.putExtra("fan_speed", fanSpeed);
                setResult(RESULT_OK, intent);
                finish();
                break;

            default:
                break;
        }
    }
}
