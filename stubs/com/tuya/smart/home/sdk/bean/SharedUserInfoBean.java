// Stand-in for the Tuya home SDK: an account a device is shared with.
package com.tuya.smart.home.sdk.bean;

public class SharedUserInfoBean {
    private String userName;
    private long memeberId; // spelled as the callers spell it
    private String countryCode;

    public String getUserName() { return userName; }
    public void setUserName(String userName) { this.userName = userName; }
    public long getMemeberId() { return memeberId; }
    public void setMemeberId(long memeberId) { this.memeberId = memeberId; }
    public String getCountryCode() { return countryCode; }
    public void setCountryCode(String countryCode) { this.countryCode = countryCode; }
}
