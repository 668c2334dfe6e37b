// Stand-in for the Tuya home SDK: country codes that can receive SMS codes, e.g. "1,44,86".
package com.tuya.smart.android.user.bean;

public class WhiteList {
    private String countryCodes;

    public String getCountryCodes() {
        return countryCodes;
    }

    public void setCountryCodes(String countryCodes) {
        this.countryCodes = countryCodes;
    }
}
