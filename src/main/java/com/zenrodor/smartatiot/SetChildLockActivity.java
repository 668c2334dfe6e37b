/*
 * Two-choice screen for turning a child lock on or off. The is_lock extra sets the initial choice,
 * and the lock and unlock buttons switch it. Confirm returns the choice under the same extra with
 * RESULT_OK.
 */
package com.zenrodor.smartatiot;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import androidx.appcompat.app.AppCompatActivity;

public class SetChildLockActivity extends AppCompatActivity implements View.OnClickListener {
    private ImageView mLockView, mUnlockView;
    private boolean mLock;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_set_child_lock);

        mLockView = findViewById(R.id.btn_lock);
        mUnlockView = findViewById(R.id.btn_unlock);
        Intent intent = getIntent();
        mLock = intent.getBooleanExtra("is_lock", false);
        mLockView.setSelected(mLock);
        // Exactly one of the two buttons is shown selected at any time.
        mUnlockView.setSelected(!mLock);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.btn_back:
                onBackPressed();
                // Back and confirm return early because they leave the screen, skipping the
                // selection refresh below.
                return;
            case R.id.btn_confirm:
                Intent ret = new Intent();
                ret.putExtra("is_lock", mLock);
                setResult(RESULT_OK, ret);
                finish();
                return;
            case R.id.btn_lock:
                mLock = true;
                break;
            case R.id.btn_unlock:
                mLock = false;
                break;
            default:
                break;
        }
        // Any other click, including ids that change nothing, redraws both buttons from mLock.
        mLockView.setSelected(mLock);
        mUnlockView.setSelected(!mLock);
    }
}
