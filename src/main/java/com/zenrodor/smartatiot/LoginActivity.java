/*
 * Login screen that signs in with a country code, an account and a password, and remembers the
 * last successful credentials in the private login_info preferences. Login runs only while the
 * terms check mark is visible, and the checkbox toggles both the mark and the login button's
 * enabled state. On success it opens the device list for a result and stores the credentials if
 * they changed; a RESULT_OK coming back from that list asks Utils to clear the stored password.
 * Touch handling gives two buttons a pressed look through padding, and onStop wipes the typed
 * password and hides it again.
 */
package com.zenrodor.smartatiot;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.InputType;
import android.text.method.LinkMovementMethod;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

import com.rilixtech.widget.countrycodepicker.CountryCodePicker;
import com.tuya.smart.android.user.api.ILoginCallback;
import com.tuya.smart.android.user.bean.User;

public class LoginActivity extends AppCompatActivity implements View.OnClickListener, View.OnTouchListener {
    private static final String TAG = "LoginActivity";

    /**
     * The credentials last stored in preferences, kept so refreshLoginInfo writes to the store
     * only when something differs.
     */
    private String mCountryCode;
    private String mAccount;
    private EditText mPasswordView;
    private String mPassword;
    private View mCheckedView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);

        TextView termsText = findViewById(R.id.tv_terms_of_use);
        termsText.setMovementMethod(LinkMovementMethod.getInstance());
        mPasswordView = findViewById(R.id.et_password);
        findViewById(R.id.btn_login).setOnTouchListener(this);
        findViewById(R.id.btn_forgot_password).setOnTouchListener(this);

        SharedPreferences preferences = getSharedPreferences("login_info", MODE_PRIVATE);
        if (null != preferences) {
            mCountryCode = preferences.getString("country_code", null);
            mAccount = preferences.getString("account", null);
            mPassword = preferences.getString("password", null);
            // Only the account is put back into the form; the stored country code and password are
            // kept for comparison, not shown.
            if (null != mAccount) {
                TextView tv = findViewById(R.id.et_email_phone);
                tv.setText(mAccount);
            }
        }

        mCheckedView = findViewById(R.id.iv_checked);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The device list, started with request code 0, is the only activity this screen starts
        // for a result, so any OK result clears the stored password. The cached copy is dropped
        // too, so the next successful login writes it again.
        if (RESULT_OK == resultCode) {
            Utils.clearPasswordForLogout(this);
            mPassword = null;
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Clearing the field and resetting the eye toggle and input type means a returning user
        // never finds the previous password typed in or shown as plain text.
        mPasswordView.setText("");
        findViewById(R.id.btn_eye).setSelected(false);
        mPasswordView.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
    }

    @Override
    public boolean onTouch(View view, MotionEvent event) {
        int action = event.getAction();
        if (action == MotionEvent.ACTION_DOWN) {
            // Padding shrinks the button's content while it is pressed; returning false lets
            // normal click handling still run.
            int sz = (int) getResources().getDimension(R.dimen.btn_press_effects_2);
            view.setPadding(sz, sz, sz, sz);
        } else if (MotionEvent.ACTION_UP == action || MotionEvent.ACTION_CANCEL == action) {
            view.setPadding(0, 0, 0, 0);
        }
        return false;
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.btn_back:
                onBackPressed();
                break;
            case R.id.btn_eye:
                // The eye button's selected state decides visibility; onStop resets it to
                // unselected together with the password input type.
                boolean visible = !view.isSelected();
                view.setSelected(visible);
                Utils.setPasswordVisible(mPasswordView, visible);
                break;
            case R.id.iv_checkbox:
                // The check mark's visibility acts as the consent flag: the login button is
                // enabled only while it shows, and btn_login checks it again before signing in.
                if (View.VISIBLE == mCheckedView.getVisibility()) {
                    mCheckedView.setVisibility(View.INVISIBLE);
                    findViewById(R.id.btn_login).setEnabled(false);
                } else {
                    mCheckedView.setVisibility(View.VISIBLE);
                    findViewById(R.id.btn_login).setEnabled(true);
                }
                break;
            case R.id.btn_forgot_password:
                Intent forgotIntent = new Intent(this, ForgotPasswordActivity.class);
                startActivity(forgotIntent);
                break;
            case R.id.btn_login:
                if (View.VISIBLE == mCheckedView.getVisibility()) {
                    final CountryCodePicker ccp = findViewById(R.id.country_code_picker);
                    final String countryCode = ccp.getSelectedCountryCode();
                    final String account = ((EditText) findViewById(R.id.et_email_phone)).getText().toString().trim().toLowerCase();
                    // An empty account does nothing and shows no message; the password is not
                    // checked for emptiness here.
                    if (account.length() > 0) {
                        final String password = mPasswordView.getText().toString();
                        // The dialog blocks input until one of the two callbacks dismisses it.
                        final AlertDialog dialog = Utils.showWaitingProgress(this, R.string.login);
                        dialog.setCancelable(false);
                        final LoginActivity context = this;
                        Utils.login(this, countryCode, account, password, new ILoginCallback() {
                            @Override
                            public void onSuccess(User user) {
                                dialog.dismiss();

                                Intent loggedIntent = new Intent(LoginActivity.this, DeviceListActivity.class);
                                startActivityForResult(loggedIntent, 0);

                                // Credentials are stored only after a successful login, so a wrong
                                // password never replaces the remembered one.
                                refreshLoginInfo(countryCode, account, password);
                            }

                            @Override
                            public void onError(String code, String error) {
                                Toast.makeText(context, error, Toast.LENGTH_LONG).show();
                                dialog.dismiss();
                            }
                        });
                    }
                }
                break;
            default:
                break;
        }
    }

    private void refreshLoginInfo(final String countryCode, final String account, final String password) {
        // A null cached value never equals the new string: after a logout sets mPassword to null,
        // the same country and account still lead to keepLoginInfo being called, which stores the
        // password again.
        if (!countryCode.equals(mCountryCode) || !account.equals(mAccount) || !password.equals(mPassword)) {
            Utils.keepLoginInfo(this, countryCode, account, password);
            mCountryCode = countryCode;
            mAccount = account;
            mPassword = password;
        }
    }
}
