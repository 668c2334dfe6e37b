/*
 * Takes a verification code and moves on to password setup, reusing the intent that opened this
 * screen so its extras carry over together with the new code.
 */
package com.zenrodor.smartatiot;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

/**
 * экран для ввода кода проверки
 */
public class EnterVerificationCodeActivity extends AppCompatActivity implements View.OnClickListener {
    private TextView mVerificationCodeView;
    /**
     * Kept from onCreate; setClass later retargets this same intent at SetPasswordActivity.
     */
    private Intent mIntent;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_enter_verification_code);
        mVerificationCodeView = findViewById(R.id.et_verification_code);
        mIntent = getIntent();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_back:// кнопка "Назад"
                onBackPressed();
                break;
            case R.id.btn_ok:// кнопка "Ок"
                String verificationCode = mVerificationCodeView.getText().toString();
                // Codes shorter than four characters are ignored without any message to the user.
                if (verificationCode.length() >= 4) {
                    if (mIntent != null) {
                        mIntent.setClass(this, SetPasswordActivity.class);
                        mIntent.putExtra("verification_code", verificationCode);
                        startActivity(mIntent);// переход на экран присвоения пароля
                    }
                }
                break;
        }
    }

    // не используется в дальнейшей работе
    private void registerAccount(String email, String phone, String verificationCode) {
    }
}
