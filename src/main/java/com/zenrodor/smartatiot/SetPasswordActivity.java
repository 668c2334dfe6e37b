/*
 * Final step of account registration or password reset. The user enters a password, and after a
 * format check it goes to the Tuya user SDK with the country code, account and verification code
 * from the starting Intent. The Intent action, "register_account" or "reset_password", selects the
 * flow. The SDK method is looked up by reflection according to account type, email or phone. On
 * success its callback logs in with the same credentials through Utils.login and opens
 * DeviceListActivity. onClick stores mPassword before calling startRegister, and
 * gotoDeviceListActivity later reads that field.
 */
package com.zenrodor.smartatiot;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.tuya.smart.android.user.api.ILoginCallback;
import com.tuya.smart.android.user.api.IRegisterCallback;
import com.tuya.smart.android.user.api.IResetPasswordCallback;
import com.tuya.smart.android.user.bean.User;
import com.tuya.smart.home.sdk.TuyaHomeSdk;
import com.tuya.smart.sdk.api.ITuyaUser;

import java.lang.reflect.Method;

public class SetPasswordActivity extends AppCompatActivity implements View.OnClickListener {
    public static final String TAG = SetPasswordActivity.class.getSimpleName();

    private String mCountryCode;
    private String mAccount;
    private String mVerificationCode;
    /**
     * Intent action that selects the flow; startRegister compares it against the two flow names.
     */
    private String mAction;
    private String mPassword;


    private EditText mPasswordView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_set_password);


        mPasswordView = findViewById(R.id.et_password);

        Intent intent = getIntent();
        if (null != intent) {
            mAction = intent.getAction();
            mCountryCode = intent.getStringExtra("country_code");
            mAccount = intent.getStringExtra("account");
            mVerificationCode = intent.getStringExtra("verification_code");
        }


    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_eye:
                // Toggles the eye button's selected state and shows or hides the password to
                // match.
                boolean selected = !v.isSelected();
                v.setSelected(selected);
                Utils.setPasswordVisible(mPasswordView, selected);
                break;
            case R.id.btn_back:
                onBackPressed();
                break;
            case R.id.btn_ok:
                mPassword = mPasswordView.getText().toString();
                // Only a password that passes Utils.checkPasswordFormat is sent; any other input
                // just shows a long toast.
                if (Utils.checkPasswordFormat(mPassword)) {
                    Log.d(TAG, "password format ok");
                    startRegister(mPassword);
                } else {
                    Log.d(TAG, "password wrong format");
                    Toast.makeText(SetPasswordActivity.this, R.string.password_wrong_format, Toast.LENGTH_LONG).show();
                }
                break;
            default:
                break;
        }
    }

    private void startRegister(final String password) {
        ITuyaUser userInstance = TuyaHomeSdk.getUserInstance();
        final Context context = this;
        if (mAction.equals("register_account")) {
            // SDK methods are looked up by name at runtime. If the lookup fails, the user sees the
            // error; if the account is neither an email nor a phone number, nothing is sent.
            Method registerMethod = null;
            if (Utils.isEmail(mAccount)) {
                try {
                    registerMethod = userInstance.getClass().getMethod("registerAccountWithEmail", String.class, String.class, String.class, String.class, IRegisterCallback.class);
                } catch (Exception e) {
                    //找不到指定API
                    Toast.makeText(context, e.toString(), Toast.LENGTH_LONG).show();
                }
            } else if (Utils.isPhone(mCountryCode, mAccount)) {
                try {
                    registerMethod = userInstance.getClass().getMethod("registerAccountWithPhone", String.class, String.class, String.class, String.class, IRegisterCallback.class);
                } catch (Exception e) {
                    //找不到指定API
                    Toast.makeText(context, e.toString(), Toast.LENGTH_LONG).show();
                }
            }
            if (null != registerMethod) {
                try {
                    // Arguments go in the order country code, account, password, verification
                    // code, unlike the reset call below.
                    registerMethod.invoke(userInstance, mCountryCode, mAccount, password, mVerificationCode, new IRegisterCallback() {
                        @Override
                        public void onSuccess(User user) {
                            Toast.makeText(getApplicationContext(), R.string.registration_succeeds, Toast.LENGTH_SHORT).show();
                            // Stores the credentials through Utils.keepLoginInfo before logging
                            // in.
                            Utils.keepLoginInfo(context, mCountryCode, mAccount, password);
                            gotoDeviceListActivity(mAction);
                        }

                        @Override
                        public void onError(String code, String error) {
                            Toast.makeText(context, error, Toast.LENGTH_LONG).show();
                            Log.e(TAG, String.format("Register Account, err_code=%s, ", code) + error);
                        }
                    });
                } catch (Exception e) {
                    //执行方法时报错
                }
            }
        } else if (mAction.equals("reset_password")) {
            // Same lookup as in registration, by email or phone, but against the reset methods; an
            // account of neither type sends nothing.
            Method resetPasswordMethod = null;
            if (Utils.isEmail(mAccount)) {
                try {
                    resetPasswordMethod = userInstance.getClass().getMethod("resetEmailPassword", String.class, String.class, String.class, String.class, IResetPasswordCallback.class);
                } catch (Exception e) {
                    //找不到指定API
                    Toast.makeText(context, e.toString(), Toast.LENGTH_LONG).show();
                }
            } else if (Utils.isPhone(mCountryCode, mAccount)) {
                try {
                    resetPasswordMethod = userInstance.getClass().getMethod("resetPhonePassword", String.class, String.class, String.class, String.class, IResetPasswordCallback.class);
                } catch (Exception e) {
                    //找不到指定API
                    Toast.makeText(context, e.toString(), Toast.LENGTH_LONG).show();
                }
            }
            if (null != resetPasswordMethod) {
                try {
                    // Here the verification code comes before the new password.
                    resetPasswordMethod.invoke(userInstance, mCountryCode, mAccount, mVerificationCode, password, new IResetPasswordCallback() {
                        @Override
                        public void onSuccess() {
                            Toast.makeText(context, "Reset password succeeds", Toast.LENGTH_LONG).show();
                            // 重置密码成功，无需再处理登录信息
                            gotoDeviceListActivity(mAction);
                        }

                        @Override
                        public void onError(String code, String error) {
                            Toast.makeText(context, error, Toast.LENGTH_LONG).show();
                            Log.e(TAG, String.format("Reset Password, err_code=%s, ", code) + error);
                        }
                    });
                } catch (Exception e) {
                    //执行方法时报错
                }
            }
        }
    }

    /**
     * Logs in with mAccount and mPassword rather than the password parameter of startRegister;
     * both hold the same text when the call starts from onClick.
     */
    private void gotoDeviceListActivity(final String action) {
        //登录后跳转到设备列表页
        Utils.login(this, mCountryCode, mAccount, mPassword, new ILoginCallback() {
            @Override
            public void onSuccess(User user) {
                // The next screen gets the flow's action and this class's TAG as "from_activity";
                // this activity is not finished.
                Intent intent = new Intent(SetPasswordActivity.this, DeviceListActivity.class);
                intent.setAction(action);
                intent.putExtra("from_activity", TAG);
                SetPasswordActivity.this.startActivity(intent);
            }

            @Override
            public void onError(String code, String error) {
                // A login failure is only logged, and the user stays on this screen.
                Log.e(TAG, String.format("login err_code=%s, ", code) + error);
            }
        });

    }
}
