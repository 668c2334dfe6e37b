// Stand-in for the Tuya home SDK: answer of a password reset or log-out.
package com.tuya.smart.android.user.api;

public interface IResetPasswordCallback {
    void onSuccess();

    void onError(String code, String error);
}
