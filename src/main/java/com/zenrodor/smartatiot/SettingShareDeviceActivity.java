/*
 * Shows and manages the accounts a device is shared with, through the Tuya home SDK. After each
 * successful query, the list behind the grid adapter holds a placeholder entry named Add_Button
 * first, followed by the users returned by queryDevShareUserList; results arrive in this
 * activity's own onSuccess and onError. Accounts are added in EditShareAccountActivity, and a
 * RESULT_OK from it triggers a new query. A long press on an entry asks for confirmation and then
 * removes that share.
 */
package com.zenrodor.smartatiot;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.HapticFeedbackConstants;
import android.view.View;
import android.widget.GridView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

import com.tuya.smart.home.sdk.TuyaHomeSdk;
import com.tuya.smart.home.sdk.api.ITuyaHomeDeviceShare;
import com.tuya.smart.home.sdk.bean.SharedUserInfoBean;
import com.tuya.smart.home.sdk.callback.ITuyaResultCallback;
import com.tuya.smart.sdk.api.IResultCallback;

import java.util.ArrayList;
import java.util.List;

public class SettingShareDeviceActivity extends AppCompatActivity
        implements View.OnClickListener, View.OnLongClickListener,
        ITuyaResultCallback<List<SharedUserInfoBean>> {

    private final String TAG = "SettingShareDevice";

    private GridView mGrid;
    private String mDevId;
    private ArrayList<SharedUserInfoBean> mInfoBeanList;
    private ITuyaHomeDeviceShare mDeviceShare;
    private SharedGridAdapter mAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_set_share_device);
        mGrid = findViewById(R.id.shared_grid);
        mInfoBeanList = new ArrayList<>();
        // mInfoBeanList is handed to the adapter and later refilled in place, never reassigned, so
        // the adapter sees each update after a notify call.
        mAdapter = new SharedGridAdapter(this, mInfoBeanList, this, this);
        mGrid.setAdapter(mAdapter);

        Intent it = getIntent();
        mDevId = it.getStringExtra("devId");

        mDeviceShare = TuyaHomeSdk.getDeviceShareInstance();
        // Results come back through onSuccess or onError below.
        mDeviceShare.queryDevShareUserList(mDevId, this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_back:
                onBackPressed();
                break;
            case R.id.btn_add:  // edit an account that will share the device
                Intent it = new Intent(this, EditShareAccountActivity.class);
                it.putExtra("devId", mDevId);
                startActivityForResult(it, 0);
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Only RESULT_OK from the add screen re-queries; any other result leaves the grid as it
        // is.
        if (Activity.RESULT_OK == resultCode) {
            mDeviceShare.queryDevShareUserList(mDevId, this);
        }
    }

    @Override
    public boolean onLongClick(final View v) {
        v.performHapticFeedback(HapticFeedbackConstants.LONG_PRESS);
        new AlertDialog.Builder(this)
                .setTitle(R.string.delete_share)
                .setMessage(R.string.delete_share_message)
                .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The view's tag must hold the member id as a Long, or this cast throws.
                        final long memberId = (long) v.getTag();
                        mDeviceShare.disableDevShare(mDevId, memberId, new IResultCallback() {
                            @Override
                            public void onError(String code, String error) {
                                Log.e(TAG, String.format("disableDevShare() error_code=%s, ", code)
                                                                                     + error);
                            }

                            @Override
                            public void onSuccess() {
                                Log.i(TAG, "disableDevShare() onSuccess");
                                // Removes only the matching local entry instead of re-querying.
                                // Its position comes from the adapter's lookup by member id.
                                int pos = mAdapter.getPosition(memberId);
                                mInfoBeanList.remove(pos);
                                mAdapter.notifyDataSetInvalidated();
                            }
                        });
                    }
                })
                .setNegativeButton(R.string.cancel, null)
                .show();
        // Returning false leaves the long press unconsumed.
        return false;
    }

    /**
     * Appends a placeholder bean whose only field set is the user name Add_Button.
     */
    private void addButton() {
        SharedUserInfoBean button = new SharedUserInfoBean();
        button.setUserName("Add_Button");
        mInfoBeanList.add(button);
    }

    @Override
    public void onSuccess(List<SharedUserInfoBean> sharedUserInfoBeans) {
        // Clearing first and re-adding the placeholder keeps it at position 0 and prevents
        // duplicate users across repeated queries.
        mInfoBeanList.clear();
        addButton();
        mInfoBeanList.addAll(sharedUserInfoBeans);
        mAdapter.notifyDataSetChanged();
    }

    @Override
    public void onError(String errorCode, String errorMessage) {
        Log.e(TAG, String.format("queryDevShareUserList() error_code=%s", errorCode) + errorMessage);
    }
}
