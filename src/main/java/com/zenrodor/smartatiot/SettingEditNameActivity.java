/*
 * Edits a name. The "name" extra fills the text field, and OK returns the field's text under the
 * same key with RESULT_OK, while back leaves without setting a result.
 */
package com.zenrodor.smartatiot;

import android.content.Intent;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

public class SettingEditNameActivity extends AppCompatActivity implements
        View.OnClickListener, View.OnTouchListener
{
    private final String TAG = SettingEditNameActivity.class.getSimpleName();
    TextView mNameView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_set_edit_name);
        findViewById(R.id.btn_ok).setOnTouchListener(this);

        mNameView = findViewById(R.id.et_name);

        Intent intent = getIntent();
        mNameView.setText(intent.getStringExtra("name"));
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if( id == R.id.btn_back ){
            onBackPressed();
        }else if( id == R.id.btn_ok ){
            // The text is returned as typed, including an empty string.
            String name = mNameView.getText().toString();
            Intent data = new Intent();
            data.putExtra("name", name);
            setResult(RESULT_OK, data);
            finish();
        }
    }

    /**
     * Pads the OK button by a dimension while it is pressed and clears the padding on release or
     * cancel. Returning false leaves the click to onClick.
     */
    @Override
    public boolean onTouch(View v, MotionEvent event) {
        int action = event.getAction();
        if( action == MotionEvent.ACTION_DOWN ){
            int px2 = (int) getResources().getDimension(R.dimen.btn_press_effects_2);
            v.setPadding(px2, px2, px2, px2);
        }else if( MotionEvent.ACTION_UP == action || MotionEvent.ACTION_CANCEL == action ){
            v.setPadding(0,0,0,0);
        }
        return false;
    }
}
