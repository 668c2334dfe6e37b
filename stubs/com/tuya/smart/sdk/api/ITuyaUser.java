// Stand-in for the Tuya home SDK: the account service (log in, register, reset password, cancel, log out).
package com.tuya.smart.sdk.api;

import com.tuya.smart.android.user.api.ILoginCallback;
import com.tuya.smart.android.user.api.ILogoutCallback;
import com.tuya.smart.android.user.api.IRegisterCallback;
import com.tuya.smart.android.user.api.IResetPasswordCallback;
import com.tuya.smart.android.user.api.IWhiteListCallback;

public interface ITuyaUser {
    void getWhiteListWhoCanSendMobileCodeSuccess(IWhiteListCallback callback);

    /** type 1: register, 3: reset password. The code is logged (tag "TuyaHomeSdk"). */
    void sendVerifyCodeWithUserName(String userName, String region, String countryCode, int type,
                                    IResultCallback callback);

    void loginWithEmail(String countryCode, String email, String passwd, ILoginCallback callback);

    void loginWithPhonePassword(String countryCode, String phone, String passwd, ILoginCallback callback);

    void registerAccountWithEmail(String countryCode, String email, String passwd, String code,
                                  IRegisterCallback callback);

    void registerAccountWithPhone(String countryCode, String phone, String passwd, String code,
                                  IRegisterCallback callback);

    void resetEmailPassword(String countryCode, String email, String code, String newPasswd,
                            IResetPasswordCallback callback);

    void resetPhonePassword(String countryCode, String phone, String code, String newPasswd,
                            IResetPasswordCallback callback);

    void cancelAccount(IResultCallback callback);

    void logout(ILogoutCallback callback);
}
