/*
 * Shares one device, whose id arrives in the "devId" intent extra, with another account. Confirm
 * sends the selected country code, the typed account and a one-element id list to the Tuya share
 * call under DeviceListActivity.sHomeId, with this activity as the callback. Success returns
 * RESULT_OK and closes the screen. Failure shows the error and leaves the form open.
 */
package com.zenrodor.smartatiot;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.rilixtech.widget.countrycodepicker.CountryCodePicker;
import com.tuya.smart.home.sdk.TuyaHomeSdk;
import com.tuya.smart.home.sdk.bean.SharedUserInfoBean;
import com.tuya.smart.home.sdk.callback.ITuyaResultCallback;

import java.util.ArrayList;
import java.util.List;

public class EditShareAccountActivity extends AppCompatActivity
        implements View.OnClickListener, View.OnTouchListener,
        ITuyaResultCallback<SharedUserInfoBean> {
    private static final String TAG = "EditShareActivity";

    private TextView mSharedView;
    private CountryCodePicker mCcp;

    private String mDevId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_edit_share_account);

        // Only these two buttons get the press effect from onTouch.
        findViewById(R.id.btn_cancel).setOnTouchListener(this);
        findViewById(R.id.btn_confirm).setOnTouchListener(this);

        mSharedView = findViewById(R.id.account_editor);
        mCcp = findViewById(R.id.country_code_picker);

        Intent intent = getIntent();
        mDevId = intent.getStringExtra("devId");
    }

    @Override
    public void onClick(View v) {
        int vid = v.getId();
        if (R.id.btn_back == vid || R.id.btn_cancel == vid)
            onBackPressed();

        else if (R.id.btn_confirm == vid) {
            String countryCode = mCcp.getSelectedCountryCode();
            String shareAccount = mSharedView.getText().toString();
            List<String> devIds = new ArrayList<>();

            devIds.add(mDevId);

            // An empty account sends nothing and gives no feedback; the text is not trimmed, so
            // spaces alone still count as an account.
            if (shareAccount.length() > 0) {
                TuyaHomeSdk.getDeviceShareInstance().addShareWithHomeId(
                        DeviceListActivity.sHomeId,
                        countryCode, shareAccount, devIds,
                        this);
            }
        }
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        int action = event.getAction();
        // Pressing insets the button by the btn_press_effects_3 dimension on every side, and
        // release or cancel removes the inset.
        if (MotionEvent.ACTION_DOWN == action) {
            int padding = (int) getResources().getDimension(R.dimen.btn_press_effects_3);
            v.setPadding(padding, padding, padding, padding);

        } else if (MotionEvent.ACTION_UP == action || MotionEvent.ACTION_CANCEL == action) {
            v.setPadding(0, 0, 0, 0);
        }

        // Returning false leaves the event unconsumed, so the click still reaches onClick.
        return false;
    }

    @Override
    public void onSuccess(SharedUserInfoBean result) {
        Log.i(TAG, "addShare onSuccess");

        // Tells the caller, if it started this screen for a result, that a share was added.
        setResult(Activity.RESULT_OK);
        finish();
    }

    @Override
    public void onError(String errorCode, String errorMessage) {
        Log.e(TAG, String.format("addShare error_code=%s, ", errorCode) + errorMessage);

        // The form stays open so the account can be corrected and sent again.
        Toast.makeText(this, errorMessage, Toast.LENGTH_LONG).show();
    }
}
