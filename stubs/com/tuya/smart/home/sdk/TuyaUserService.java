// Stand-in for the Tuya home SDK: the account service of the in-memory cloud (verification codes,
// register, log in, reset password, cancel account, log out). Public, because the app looks some
// of these methods up by reflection.
package com.tuya.smart.home.sdk;

import android.util.Log;

import com.tuya.smart.android.user.api.ILoginCallback;
import com.tuya.smart.android.user.api.ILogoutCallback;
import com.tuya.smart.android.user.api.IRegisterCallback;
import com.tuya.smart.android.user.api.IResetPasswordCallback;
import com.tuya.smart.android.user.api.IWhiteListCallback;
import com.tuya.smart.android.user.bean.WhiteList;
import com.tuya.smart.sdk.api.IResultCallback;
import com.tuya.smart.sdk.api.ITuyaUser;

import java.util.ArrayList;

/**
 * Keeps accounts, verification codes and the logged-in user in the in-memory cloud, and answers
 * each call through the cloud's post. A code is stored under "type:countryCode-key", and takeCode
 * consumes it on one successful use. Register and reset both need a matching code. Login compares
 * the stored password. cancelAccount unbinds the account's own devices, drops its shares, home and
 * tokens, then logs out.
 */
public class TuyaUserService implements ITuyaUser {
    public static final int CODE_REGISTER = 1;
    public static final int CODE_RESET_PASSWORD = 3;

    @Override
    public void getWhiteListWhoCanSendMobileCodeSuccess(final IWhiteListCallback callback) {
        TuyaCloud.get().post(() -> {
            WhiteList w = new WhiteList();
            // This is a fixed list of country codes, whereas the real SDK gets this list from its
            // cloud.
            w.setCountryCodes("1,44,86");
            callback.onSuccess(w);
        });
    }

    /** Generates a 6-digit code for that account and purpose and logs it (tag "TuyaHomeSdk"). */
    @Override
    public void sendVerifyCodeWithUserName(final String userName, String region, final String countryCode,
                                           final int type, final IResultCallback callback) {
        final TuyaCloud c = TuyaCloud.get();
        c.post(() -> {
            String key = TuyaCloud.key(countryCode, userName);
            boolean exists = c.accounts.containsKey(key);
            if (userName == null || userName.trim().isEmpty()) {
                callback.onError("INVALID_ACCOUNT", "Please enter an e-mail address or a phone number");
            } else if (type == CODE_REGISTER && exists) {
                callback.onError("ACCOUNT_EXISTS", "The account already exists");
            } else if (type == CODE_RESET_PASSWORD && !exists) {
                callback.onError("ACCOUNT_NOT_FOUND", "The account does not exist");
            } else {
                // The real SDK sends the code by e-mail or SMS; here it is only written to the
                // log, so a tester reads it there.
                String code = String.format("%06d", c.random.nextInt(1000000));
                c.codes.put(type + ":" + key, code);
                String purpose = type == CODE_REGISTER ? "register" : type == CODE_RESET_PASSWORD ? "reset password" : "type " + type;
                Log.i(TuyaCloud.TAG, purpose + " verification code for " + key + ": " + code);
                callback.onSuccess();
            }
        });
    }

    @Override
    public void loginWithEmail(String countryCode, String email, String passwd, ILoginCallback callback) {
        login(countryCode, email, passwd, callback);
    }

    @Override
    public void loginWithPhonePassword(String countryCode, String phone, String passwd, ILoginCallback callback) {
        login(countryCode, phone, passwd, callback);
    }

    private void login(final String countryCode, final String userName, final String passwd, final ILoginCallback cb) {
        final TuyaCloud c = TuyaCloud.get();
        c.post(() -> {
            TuyaCloud.Account a = c.accounts.get(TuyaCloud.key(countryCode, userName));
            if (a == null || !a.password.equals(passwd)) {
                cb.onError("LOGIN_FAILED", "Incorrect account or password");
                return;
            }
            c.setUser(a);
            cb.onSuccess(a.toUser());
        });
    }

    @Override
    public void registerAccountWithEmail(String countryCode, String email, String passwd, String code,
                                         IRegisterCallback callback) {
        register(countryCode, email, passwd, code, callback);
    }

    @Override
    public void registerAccountWithPhone(String countryCode, String phone, String passwd, String code,
                                         IRegisterCallback callback) {
        register(countryCode, phone, passwd, code, callback);
    }

    /** Checks the code (one use), refuses an existing account, gives the new one a home; logs it in. */
    private void register(final String countryCode, final String userName, final String passwd,
                          final String code, final IRegisterCallback cb) {
        final TuyaCloud c = TuyaCloud.get();
        c.post(() -> {
            String key = TuyaCloud.key(countryCode, userName);
            if (c.accounts.containsKey(key)) {
                cb.onError("ACCOUNT_EXISTS", "The account already exists");
            } else if (!takeCode(c, CODE_REGISTER, key, code)) {
                cb.onError("WRONG_CODE", "The verification code is incorrect or has expired");
            } else if (passwd == null || passwd.isEmpty()) {
                cb.onError("INVALID_PASSWORD", "Please enter a password");
            } else {
                TuyaCloud.Account a = c.addAccount(countryCode, userName, passwd, 0, "My home");
                c.setUser(a);
                cb.onSuccess(a.toUser());
            }
        });
    }

    @Override
    public void resetEmailPassword(String countryCode, String email, String code, String newPasswd,
                                   IResetPasswordCallback callback) {
        reset(countryCode, email, code, newPasswd, callback);
    }

    @Override
    public void resetPhonePassword(String countryCode, String phone, String code, String newPasswd,
                                   IResetPasswordCallback callback) {
        reset(countryCode, phone, code, newPasswd, callback);
    }

    private void reset(final String countryCode, final String userName, final String code,
                       final String newPasswd, final IResetPasswordCallback cb) {
        final TuyaCloud c = TuyaCloud.get();
        c.post(() -> {
            String key = TuyaCloud.key(countryCode, userName);
            TuyaCloud.Account a = c.accounts.get(key);
            if (a == null) {
                cb.onError("ACCOUNT_NOT_FOUND", "The account does not exist");
            } else if (!takeCode(c, CODE_RESET_PASSWORD, key, code)) {
                cb.onError("WRONG_CODE", "The verification code is incorrect or has expired");
            } else if (newPasswd == null || newPasswd.isEmpty()) {
                cb.onError("INVALID_PASSWORD", "Please enter a password");
            } else {
                a.password = newPasswd;
                cb.onSuccess();
            }
        });
    }

    private static boolean takeCode(TuyaCloud c, int type, String key, String code) {
        String k = type + ":" + key;
        String kept = c.codes.get(k);
        if (kept == null || !kept.equals(code == null ? null : code.trim())) return false;
        c.codes.remove(k);
        return true;
    }

    /** Removes the logged-in account, its home and shares; its devices go back to waiting; logs out. */
    @Override
    public void cancelAccount(final IResultCallback callback) {
        final TuyaCloud c = TuyaCloud.get();
        c.post(() -> {
            TuyaCloud.Account a = c.user;
            if (a == null) {
                callback.onError("NOT_LOGGED_IN", "Please log in first");
                return;
            }
            for (TuyaCloud.Device d : new ArrayList<>(c.devices.values())) {
                if (d.homeId == a.homeId) c.unbind(d, true);
                else d.sharedWith.remove(a.key);
            }
            c.accounts.remove(a.key);
            c.homes.remove(a.homeId);
            c.tokens.values().removeIf(h -> h == a.homeId);
            c.setUser(null);
            callback.onSuccess();
        });
    }

    @Override
    public void logout(final ILogoutCallback callback) {
        final TuyaCloud c = TuyaCloud.get();
        c.post(() -> {
            if (c.user == null) {
                if (callback != null) callback.onError("NOT_LOGGED_IN", "Nobody is logged in");
                return;
            }
            c.setUser(null);
            if (callback != null) callback.onSuccess();
        });
    }
}
