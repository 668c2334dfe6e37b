/*
 * Grid adapter whose first cell is an add-share button and whose other cells show shared users.
 * Position 0 inflates add_share_button with the click listener. Other positions inflate
 * shared_people with the long-click listener. Two view types keep recycled cells from being mixed
 * between the two layouts. getPosition maps a member id back to a grid index.
 */
package com.zenrodor.smartatiot;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.rilixtech.widget.countrycodepicker.CountryCodePicker;
import com.tuya.smart.android.user.api.IWhiteListCallback;
import com.tuya.smart.android.user.bean.WhiteList;
import com.tuya.smart.home.sdk.TuyaHomeSdk;
import com.tuya.smart.sdk.api.IResultCallback;

public class SignUpActivity extends AppCompatActivity
        implements View.OnClickListener, View.OnTouchListener {
    private static final String TAG = SignUpActivity.class.getSimpleName();
    private TextView mEmailPhoneView;
    private CountryCodePicker mCcp;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_signup);

        /* 处理next按钮的点击效果 */
        findViewById(R.id.btn_next).setOnTouchListener(this);

        mCcp = findViewById(R.id.country_code_picker);
        mEmailPhoneView = findViewById(R.id.et_email_phone);

        /* 查询可发送手机验证码的国家 */
        TuyaHomeSdk.getUserInstance().getWhiteListWhoCanSendMobileCodeSuccess(new IWhiteListCallback() {
            @Override
            public void onSuccess(WhiteList whiteList) {
                Log.i(TAG, "查询可用性成功:"+whiteList.getCountryCodes());
            }

            @Override
            public void onError(String errorCode, String errorMsg) {
            }
        });
    }

    /*
     * 按下时为按钮添加内边距，抬起时恢复，以实现触摸时的点击效果
     */
    public boolean onTouch(View v, MotionEvent event) {
        // Padding added on press shrinks the button's content. Both release and cancel remove it,
        // so the effect cannot stick when the finger slides off.
        int action = event.getAction();
        if (action == MotionEvent.ACTION_DOWN) {
            int padding = (int) getResources().getDimension(R.dimen.btn_press_effects_2);
            v.setPadding(padding, padding, padding, padding);
        } else if (MotionEvent.ACTION_UP == action || MotionEvent.ACTION_CANCEL == action) {
            v.setPadding(0, 0, 0, 0);
        }
        // Returning false leaves the event unconsumed, so the button still performs its normal
        // click and reaches onClick.
        return false;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            /* 返回上一界面 */
            case R.id.btn_back:
                onBackPressed();
                return;
            case R.id.btn_next:
                // The same country code is used for phone validation and for the send request.
                final String countryCode = mCcp.getSelectedCountryCode();
                /* 用户名统一转换为小写 */
                final String inputText = mEmailPhoneView.getText().toString().trim().toLowerCase();
                // Captured because inside the callbacks `this` refers to the anonymous
                // IResultCallback.
                final Context context = this;

                // Accepted if it is either a valid email or a valid phone number for the selected
                // country.
                if (Utils.isEmail(inputText)
                        || Utils.isPhone(countryCode, inputText)) {
                    /* 发送验证码，通过IResultCallback接口异步返回结果 */

                    TuyaHomeSdk.getUserInstance().sendVerifyCodeWithUserName(inputText, "",
                            countryCode, 1, new IResultCallback() {
                                @Override
                                public void onError(String code, String error) {
                                    // On failure the user stays on this screen, and a toast shows
                                    // the service's code and message.
                                    String toast = "code: " + code + ", error:" + error;
                                    Toast.makeText(context, toast, Toast.LENGTH_SHORT).show();
                                }

                                @Override
                                public void onSuccess() {
                                    /* 验证码发送成功,切换到EnterVerificationCodeActivity界面 */
                                    Intent intent = new Intent(context, EnterVerificationCodeActivity.class);
                                    intent.setAction("register_account");
                                    // The next screen receives the same normalized account and
                                    // country code that the code was sent to.
                                    intent.putExtra("country_code", countryCode);
                                    intent.putExtra("account", inputText);
                                    startActivity(intent);
                                }
                            });
                } else {
                    // Input that is neither an email nor a valid phone number is rejected before
                    // any request is made.
                    Toast.makeText(this,
                            R.string.account_wrong_format,
                            Toast.LENGTH_LONG).show();
                }
                break;
        }
    }
}
