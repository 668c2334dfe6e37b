/*
 * Lets the user choose Celsius or Fahrenheit and hands the choice back to the screen that opened
 * it. onCreate reads the "temp_unit" extra and marks exactly one of the two unit buttons as
 * selected. onClick moves the selection between the buttons. Confirm returns "c" or "f" in a
 * "temp_unit" extra with RESULT_OK.
 */
package com.zenrodor.smartatiot;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;

public class SettingTempUnitActivity extends AppCompatActivity
        implements View.OnClickListener {
    /**
     * The unit button that is currently selected; confirm derives the returned unit from this
     * view's id alone.
     */
    private View mSelectedUnit = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_set_temp_unit);

        /* 设置当前unit */
        Intent intent = getIntent();
        String currUnit = intent.getStringExtra("temp_unit");
        View unit_c = findViewById(R.id.btn_unit_c);
        View unit_f = findViewById(R.id.btn_unit_f);
        // Any value other than "c", including a missing extra (null), selects Fahrenheit.
        boolean checkCelsius = "c".equals(currUnit);
        unit_c.setSelected(checkCelsius);
        unit_f.setSelected(!checkCelsius);
        mSelectedUnit = checkCelsius ? unit_c : unit_f;
    }

    @Override
    public void onClick(View v) {
        Intent i = null;
        int id = v.getId();
        switch (id) {
            case R.id.btn_back:
                onBackPressed();
                break;
            case R.id.btn_unit_c:
            case R.id.btn_unit_f:
                // Clicking the button that is already selected changes nothing, so exactly one
                // button stays selected.
                if (mSelectedUnit.getId() != id) {
                    v.setSelected(true);
                    mSelectedUnit.setSelected(false);
                    mSelectedUnit = v;
                }
                break;
            case R.id.btn_confirm:
                String currUnit = (mSelectedUnit.getId() == R.id.btn_unit_c)
                        ? "c" : "f";

                i = new Intent();
                i.putExtra("temp_unit", currUnit);
                setResult(RESULT_OK, i);
                finish();
                break;
        }
    }
}
