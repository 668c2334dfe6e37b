/*
 * Screen that starts a password reset. The user picks a country code and enters an email or phone
 * number. Pressing send asks the Tuya user service to send a verification code to that account,
 * but only if the input passes the email or phone check; otherwise a format warning is shown. On
 * success it opens the verification-code screen with the reset action, the country code and the
 * account; on failure it shows the service's error code and message in a toast.
 */
package com.zenrodor.smartatiot;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.rilixtech.widget.countrycodepicker.CountryCodePicker;
import com.tuya.smart.home.sdk.TuyaHomeSdk;
import com.tuya.smart.sdk.api.IResultCallback;

public class ForgotPasswordActivity extends AppCompatActivity implements View.OnClickListener {
    private static final String TAG = "ForgotPasswordActivity";

    private CountryCodePicker mCcp;
    private TextView mEmailPhoneView;

    private String mAccountType;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_forgot_password);

        mCcp = findViewById(R.id.country_code_picker);
        mEmailPhoneView = findViewById(R.id.et_email_phone);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.btn_back:
                onBackPressed();
                break;
            case R.id.btn_send:
                final ForgotPasswordActivity context = this;
                final String countryCode = mCcp.getSelectedCountryCode();
                // Trimmed and lower-cased once, so the exact same string is validated, sent to the
                // service and handed to the next screen.
                final String inputText = mEmailPhoneView.getText().toString().trim().toLowerCase();
                // The phone check is given the selected country code, which is the same country
                // code sent with the request.
                if (Utils.isEmail(inputText) || Utils.isPhone(countryCode, inputText)) {
                    TuyaHomeSdk.getUserInstance().sendVerifyCodeWithUserName(
                            inputText, "", countryCode, 3,
                            new IResultCallback() {
                                public void onSuccess() {
                                    Intent intent = new Intent(context, EnterVerificationCodeActivity.class);
                                    // The action string tells the verification screen which flow
                                    // it is in, and the extras carry the values the code was sent
                                    // for.
                                    intent.setAction("reset_password");
                                    intent.putExtra("country_code", countryCode);
                                    intent.putExtra("account", inputText);
                                    startActivity(intent);
                                }

                                public void onError(String code, String error) {
                                    // A short toast with the raw service code and message; the
                                    // user stays on this screen and can retry.
                                    Toast.makeText(context, "code: " + code + ", error:" + error, Toast.LENGTH_SHORT).show();
                                }
                            }
                    );
                } else {
                    Toast.makeText(this, R.string.account_wrong_format, Toast.LENGTH_LONG).show();
                }
                break;
            default:
                break;
        }
    }
}
