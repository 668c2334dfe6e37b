/*
 * Lets the user choose how a thermostat's schedule is split into periods and opens the editor for
 * that choice. The thermostat arrives as a parcel, and its program type picks the layout: DAY511
 * devices get separate weekday, Saturday and Sunday buttons, and other devices get 4-period and
 * 6-period choices. Each button carries its period count in its tag, and onClick sends that count
 * to the right editor, asking first when a TH1903PTY would change program type. The editor's
 * result comes back through onActivityResult, which updates the stored type and re-checks the
 * matching radio button.
 */
package com.zenrodor.smartatiot;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.RadioButton;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

import com.zenrodor.smartatiot.tuyadev.thermostat.ProgType;
import com.zenrodor.smartatiot.tuyadev.thermostat.Thermostat;
import com.zenrodor.smartatiot.tuyadev.thermostat.protocol_ki.TH1903PTY;
import com.zenrodor.smartatiot.tuyadev.thermostat.protocol_ki.TH1903PTY_ANWO;

public class SetProgramActivity extends AppCompatActivity implements View.OnClickListener{
    private Thermostat mTh;
    private int mProgType;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        mTh = getIntent().getParcelableExtra("thermostat");
        mProgType = mTh.getProgType();
        // Program type 5: weekdays / saturday / sunday layout
        if( ProgType.DAY511 == mProgType ){
            setContentView(R.layout.activity_set_program_6p_4p_4p);
        }else{
            setContentView(R.layout.activity_set_program_4p_6p);
            setCheckedProgType(mProgType);
        }
    }

    /**
     * Checks the radio button for P4 or P6 and writes the type back into the local thermostat
     * copy. For any other type, such as DAY511, no button is touched.
     */
    private void setCheckedProgType(int progType) {
        // Program type 2: 4 periods, program type 1: 6 periods
        if( ProgType.P4 == progType ){
            RadioButton rb = findViewById(R.id.btn_4_periods);
            rb.setChecked(true);
        }else if( ProgType.P6 == progType ){
            RadioButton rb = findViewById(R.id.btn_6_periods);
            rb.setChecked(true);
        }
        mTh.setProgType(progType);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if( resultCode == RESULT_OK ){
            if (data != null) {
                int periods = data.getIntExtra("periods", 0);
                // A zero or missing count leaves the type unchanged, and a DAY511 device keeps its
                // type whatever count comes back.
                if( periods != 0 && ProgType.DAY511 != mProgType){
                    mProgType = ProgType.getProgType(periods);
                }
            }
        }

        // This runs on every return, including a cancel, so the radio group falls back to the
        // stored type and undoes a selection the editor did not confirm.
        setCheckedProgType(mProgType);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        Object tag = v.getTag();
        if( tag != null ){
            // The tag is parsed as a decimal period count. Untagged views fall through to the
            // back-button check.
            final int periods = Integer.valueOf(tag.toString());
            // TH1903PTY_ANWO is tested first, so it takes the per-day path even if it would also
            // match the TH1903PTY test below.
            if( mTh instanceof TH1903PTY_ANWO ) {
                int day511 = 1;
                if (id == R.id.btn_sunday_4p) {
                    day511 = 7;
                } else if (id == R.id.btn_saturday_4p) {
                    day511 = 6;
                } else if (id == R.id.btn_weekdays_6p) {
                    day511 = 1;
                } else {
                    // Tagged buttons other than the three day buttons do nothing for this device.
                    return;
                }

                startSetPeriodsOfDay(periods, day511);
            } else if( mTh instanceof TH1903PTY ) {
                // If the tapped count maps to a type other than the stored one, the switch needs
                // the user's confirmation. Other thermostats go straight to the editor.
                int progType = ProgType.getProgType(periods);
                if (progType != mProgType) {
                    showChangeProgramDialog(mProgType, progType);
                } else {
                    startSetPeriods(periods);
                }
            } else {
                startSetPeriods(periods);
            }
        }else if( R.id.btn_back == id ){
            onBackPressed();
        }
    }

    /**
     * Request code 0 sends the result back to onActivityResult. Devices with heating and cooling
     * get the dual-temperature editor.
     */
    private void startSetPeriods(int periods) {
        Class clas;
        if( mTh.withHeatAndCool() ){
            clas = SetPeriodsDualTempActivity.class;
        }else {
            clas = SetPeriodsActivity.class;
        }
        Intent intent = new Intent(this, clas);
        intent.putExtra("periods", periods);
        intent.putExtra("devId", mTh.getDevId());
        startActivityForResult(intent, 0);
    }

    /**
     * Per-day editor for DAY511 devices, always the single-temperature one. day511 is 1 for
     * weekdays, 6 for Saturday and 7 for Sunday.
     */
    private void startSetPeriodsOfDay(int periods, int day511) {
        Intent intent = new Intent(this, SetPeriodsActivity.class);
        intent.putExtra("day511", day511);
        intent.putExtra("periods", periods);
        intent.putExtra("devId", mTh.getDevId());
        startActivityForResult(intent, 0);
    }

    private void showChangeProgramDialog(final int from, final int to){
        int fromPeriods = ProgType.getPeriods(from);
        final int toPeriods = ProgType.getPeriods(to);
        AlertDialog.Builder builder = (new AlertDialog.Builder(this))
                .setMessage(String.format(getString(R.string.fmt_change_periods_from_to), fromPeriods, toPeriods))
                .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Confirming only opens the editor. mProgType changes later, when the
                        // editor returns RESULT_OK with a period count.
                        startSetPeriods(toPeriods);
                    }
                }).setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The tapped button is already checked, so cancelling re-checks the old
                        // type's button. Any old type other than P4 restores the 6-period button.
                        if( from == ProgType.P4 ){
                            RadioButton rb = findViewById(R.id.btn_4_periods);
                            rb.setChecked(true);
                        }else{
                            RadioButton rb = findViewById(R.id.btn_6_periods);
                            rb.setChecked(true);
                        }
                    }
                });
        builder.show();
    }
}
