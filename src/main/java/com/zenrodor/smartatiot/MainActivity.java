/*
 * Entry screen that initialises the Tuya home SDK, shows the app version, and offers login,
 * sign-up and account deletion buttons. If the login_info preferences hold a country code, an
 * account and a password, it logs in automatically behind a waiting dialog the user cannot cancel,
 * and on success opens the device list for a result. A RESULT_OK from that list asks Utils to
 * clear the stored password for logout. Auto-login needs all three values, so it does not run
 * while the password is absent. The SDK is shut down when this activity is destroyed.
 */
package com.zenrodor.smartatiot;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

import com.tuya.smart.android.user.api.ILoginCallback;
import com.tuya.smart.android.user.bean.User;
import com.tuya.smart.home.sdk.TuyaHomeSdk;
import com.tuya.smart.sdk.api.INeedLoginListener;

public class MainActivity extends AppCompatActivity implements View.OnClickListener {
    private static final String TAG = "MainActivity";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        // Initialisation comes first because the listener registration and the auto-login below
        // both go through the SDK.
        TuyaHomeSdk.init(getApplication());
        // Called by the SDK when its session needs a fresh login; here it only logs and shows a
        // toast, with no navigation.
        TuyaHomeSdk.setOnNeedLoginListener(new INeedLoginListener() {
            @Override
            public void onNeedLogin(final Context context) {
                Log.w(TAG, "onNeedLogin()");
                Toast.makeText(MainActivity.this, R.string.need_login_again, Toast.LENGTH_LONG).show();
            }
        });
        TextView versionText = findViewById(R.id.tv_version);
        versionText.setText(BuildConfig.VERSION_NAME);

        SharedPreferences preferences = getSharedPreferences("login_info", MODE_PRIVATE);
        if (null != preferences) {
            final String countryCode = preferences.getString("country_code", null);
            final String account = preferences.getString("account", null);
            final String password = preferences.getString("password", null);
            // All three values must be present; if any one is missing, the user stays on this
            // screen and chooses an action.
            if (null != countryCode && null != account && null != password) {
                final AlertDialog dialog = Utils.showWaitingProgress(this, R.string.auto_login);
                dialog.setCancelable(false);
                Utils.login(this, countryCode, account, password, new ILoginCallback() {
                    @Override
                    public void onSuccess(User user) {
                        Intent loggedIntent = new Intent(MainActivity.this, DeviceListActivity.class);
                        // Request code 0 pairs with onActivityResult below, where an OK result
                        // clears the stored password.
                        startActivityForResult(loggedIntent, 0);

                        if (null != dialog) {
                            dialog.dismiss();
                        }
                    }

                    @Override
                    public void onError(String code, String error) {
                        Toast.makeText(MainActivity.this, error, Toast.LENGTH_LONG).show();
                        dialog.dismiss();
                    }
                });
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (RESULT_OK == resultCode) {
            // Only the password is cleared here; the country code and account remain for the login
            // form.
            Utils.clearPasswordForLogout(this);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Pairs with the init in onCreate, so the SDK's lifetime follows this activity.
        TuyaHomeSdk.onDestroy();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();
        Intent intent = null;
        if (R.id.btn_login == id) {
            intent = new Intent(this, LoginActivity.class);
            intent.setType("4");
        } else if (R.id.btn_signup == id) {
            intent = new Intent(this, SignUpActivity.class);
        } else if (R.id.btn_del_account == id) {
            intent = new Intent(this, DeleteAccountActivity.class);
        }
        // A click whose id matches none of the three buttons leaves intent null and does nothing.
        if (null != intent)
            startActivity(intent);
    }

}
