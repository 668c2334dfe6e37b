/*
 * Lets the user choose a boost of one, two or three hours and returns the choice to the caller.
 * The incoming boost_hours extra preselects a radio button, and radio clicks update mHours.
 * Confirm finishes with RESULT_OK and the chosen hours under the same extra name; back returns
 * without a result.
 */
package com.zenrodor.smartatiot;

import android.content.Intent;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.widget.RadioButton;

import androidx.appcompat.app.AppCompatActivity;

public class SetBoostActivity extends AppCompatActivity implements View.OnClickListener, View.OnTouchListener {
    private static final String TAG = "SetBoostActivity";

    /**
     * Defaults to 1, so the default branch below only has to check the 1-hour button.
     */
    private int mHours = 1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_set_boost);

        findViewById(R.id.btn_confirm).setOnTouchListener(this);

        Intent intent = getIntent();
        RadioButton rbtn;
        int boost = intent.getIntExtra("boost_hours", 0);
        // Any value other than 2 or 3, including a missing extra read as 0, selects one hour; for
        // example, 5 gives mHours 1.
        switch (boost) {
            case 2:
                rbtn = findViewById(R.id.btn_2hrs);
                mHours = 2;
                break;
            case 3:
                rbtn = findViewById(R.id.btn_3hrs);
                mHours = 3;
                break;
            default:
                rbtn = findViewById(R.id.btn_1hr);
                break;
        }
        rbtn.setChecked(true);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_back:
                onBackPressed();
                break;
            case R.id.btn_confirm:
                // The result intent's action is this class's tag string, and the hours travel in
                // the extra.
                Intent intent = new Intent(TAG);
                intent.putExtra("boost_hours", mHours);
                setResult(RESULT_OK, intent);
                finish();
                break;
            case R.id.btn_1hr:
                mHours = 1;
                break;
            case R.id.btn_2hrs:
                mHours = 2;
                break;
            case R.id.btn_3hrs:
                mHours = 3;
                break;
            default:
                break;
        }
    }

    @Override
    public boolean onTouch(View view, MotionEvent event) {
        int action = event.getAction();
        if (action == MotionEvent.ACTION_DOWN) {
            // Padded while the finger is down, cleared on up or cancel; returning false keeps the
            // click delivered to onClick.
            int sz = (int) getResources().getDimension(R.dimen.btn_press_effects_3);
            view.setPadding(sz, sz, sz, sz);
        } else if (MotionEvent.ACTION_UP == action || MotionEvent.ACTION_CANCEL == action) {
            view.setPadding(0, 0, 0, 0);
        }
        return false;
    }
}
