/*
 * Shows a thermostat's operation modes as a radio group and returns the one the user picks.
 * Buttons for modes the device has not enabled are hidden, and the current mode starts checked.
 * Confirming sends back the checked button's tag as the "system_mode" extra with RESULT_OK.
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

public class SetSystemActivity extends AppCompatActivity implements View.OnClickListener{
    private static final String TAG = "SetSystemActivity";

    private Thermostat mTh;

    private ConstraintRadioGroup mRadioGroup;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        LayoutInflater inflater = LayoutInflater.from(this);
        // The layout's root is a ConstraintRadioGroup. Keeping a reference to it lets onClick read
        // the checked button's tag later.
        mRadioGroup = (ConstraintRadioGroup) inflater.inflate(R.layout.activity_set_system, null);

        setContentView(mRadioGroup);

        Intent intent = getIntent();
        mTh = intent.getParcelableExtra("thermostat");

        // GONE removes an unsupported mode's button from the layout so it takes no space.
        if(!mTh.isHeatModeEnabled()){
            findViewById(R.id.btn_mode_heat).setVisibility(View.GONE);
        }

        if(!mTh.isCoolModeEnabled()){
            findViewById(R.id.btn_mode_cool).setVisibility(View.GONE);
        }

        if(!mTh.isAutoModeEnabled()){
            findViewById(R.id.btn_mode_auto).setVisibility(View.GONE);
        }

        if(!mTh.isVentModeEnabled()){
            findViewById(R.id.btn_mode_vent).setVisibility(View.GONE);
        }

        // Operation modes: 0 heat, 1 cool, 2/3 auto, 4 vent
        int thMode = mTh.getOperationMode();
        // Any other mode value leaves every button unchecked.
        switch (thMode){
            case 0:
                RadioButton btnHeat = findViewById(R.id.btn_mode_heat);
                btnHeat.setChecked(true);
                break;
            case 1:
                RadioButton btnCool = findViewById(R.id.btn_mode_cool);
                btnCool.setChecked(true);
                break;
            case 2:
            case 3:
                RadioButton btnAuto = findViewById(R.id.btn_mode_auto);
                btnAuto.setChecked(true);
                break;
            case 4:
                RadioButton btnVent = findViewById(R.id.btn_mode_vent);
                btnVent.setChecked(true);
                break;
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if( id == R.id.btn_back ){
            onBackPressed();
        }else if( id == R.id.btn_confirm ){
            // The tag is cast to String, so each mode button's tag has to be a string. The back
            // button leaves without setting a result.
            String pick = (String) mRadioGroup.getCheckedButtonTag();
            Intent data = new Intent();
            data.putExtra("system_mode", pick);
            setResult(RESULT_OK, data);
            finish();
        }
    }
}
