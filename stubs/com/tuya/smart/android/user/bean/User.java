// Stand-in for the Tuya home SDK: the logged-in account.
package com.tuya.smart.android.user.bean;

/**
 * Holds an account's user name, phone code and uid.
 */
public class User {
    private String username;
    private String phoneCode;
    private long uid;

    public String getUsername() {
        return username;
    }

    public void setUsername(String username) {
        this.username = username;
    }

    public String getPhoneCode() {
        return phoneCode;
    }

    public void setPhoneCode(String phoneCode) {
        this.phoneCode = phoneCode;
    }

    public long getUid() {
        return uid;
    }

    public void setUid(long uid) {
        this.uid = uid;
    }
}
