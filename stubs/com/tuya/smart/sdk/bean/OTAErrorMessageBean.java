// Stand-in for the Tuya home SDK: text of a firmware upgrade failure.
package com.tuya.smart.sdk.bean;

public class OTAErrorMessageBean {
    public String text;
}
