/*
 * Deletes the user's account after checking the entered credentials. After the user confirms a
 * dialog, the code logs in with the selected country code, username and password through
 * Utils.login, and only a successful login leads to the cancel-account call on the Tuya user
 * instance. One progress dialog stays up across both calls and is dismissed on any result. Success
 * ends with a notice whose button closes the screen.
 */
package com.zenrodor.smartatiot;

import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

import com.rilixtech.widget.countrycodepicker.CountryCodePicker;
import com.tuya.smart.android.user.api.ILoginCallback;
import com.tuya.smart.android.user.bean.User;
import com.tuya.smart.home.sdk.TuyaHomeSdk;
import com.tuya.smart.sdk.api.IResultCallback;

/**
 * 删除账户页
 */
public class DeleteAccountActivity extends AppCompatActivity
        implements View.OnClickListener {
    private static final String TAG = "DeleteAccount";

    private EditText mPasswordView;

    /**
     * Created when the user confirms deletion and dismissed by whichever callback ends the chain.
     */
    private AlertDialog mProgressDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_del_account);

        mPasswordView = findViewById(R.id.et_password);
    }

    @Override
    public void onClick(View v) {
        int vid = v.getId();
        if (R.id.btn_back == vid) {
            onBackPressed();

        } else if (R.id.btn_eye == vid) {
            // The eye button's selected state records whether the password is shown, and each tap
            // flips it.
            boolean selected = !v.isSelected();

            v.setSelected(selected);

            Utils.setPasswordVisible(mPasswordView, selected);

        } else if (R.id.btn_ok == vid) {
            // The account is verified by logging in before it gets deleted
            CountryCodePicker ccp = findViewById(R.id.country_code_picker);
            final String countryCode = ccp.getSelectedCountryCode();
            // The username is trimmed and lowercased, while the password is sent exactly as typed.
            final String username = ((EditText)findViewById(R.id.et_email_phone)).getText().toString().trim().toLowerCase();
            final String password = mPasswordView.getText().toString();

            // With either field empty, nothing happens and no dialog appears.
            if (TextUtils.isEmpty(username) || TextUtils.isEmpty(password)){
                return;
            }

            new AlertDialog.Builder(this)
                    .setMessage(R.string.sure_to_delete)
                    .setPositiveButton(R.string.yes, (dialog, which) -> {
                        mProgressDialog = Utils.showProgressDialog(this);

                        Utils.login(this, countryCode, username, password, new ILoginCallback() {
                            @Override
                            public void onSuccess(User user) {
                                Log.d(TAG, "successful login for deleting account.");

                                // Deletion is requested only after this login succeeds; a failed
                                // login shows the error and stops there.
                                cancelAccount(user);
                            }

                            @Override
                            public void onError(String code, String error) {
                                Toast.makeText(DeleteAccountActivity.this, error, Toast.LENGTH_LONG).show();
                                mProgressDialog.dismiss();
                            }
                        });
                    })
                    .setNegativeButton(R.string.cancel, (dialog, which) -> {

                    }).show();
        }
    }

    private void cancelAccount(User tuyaUser){
        TuyaHomeSdk.getUserInstance().cancelAccount(new IResultCallback() {
            @Override
            public void onSuccess() {
                Log.i(TAG, "The account canceling has applied!");
                // The notice appears only when a progress dialog exists, which is the case when
                // the flow started from the confirm dialog.
                if (null != mProgressDialog){
                    mProgressDialog.dismiss();

                    showDeleteAccountNotice();
                }
            }

            @Override
            public void onError(String code, String error) {
                Toast.makeText(DeleteAccountActivity.this, error, Toast.LENGTH_SHORT).show();
                if (null != mProgressDialog) mProgressDialog.dismiss();
            }
        });
    }

    private void showDeleteAccountNotice() {
        // The dialog is non-cancelable, so the screen closes only through the OK button.
        new AlertDialog.Builder(this)
                .setCancelable(false)
                .setTitle(R.string.dear_user)
                .setMessage(R.string.delete_account_notice)
                .setPositiveButton(R.string.ok, (dialog, which) -> {
                    dialog.dismiss();
                    finish();
                })
                .show();
    }
}
