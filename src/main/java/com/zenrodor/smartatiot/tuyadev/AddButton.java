/*
 * Represents the add-device button, which has no device bean; it ignores dps, reports an empty id
 * and is always online.
 */
package com.zenrodor.smartatiot.tuyadev;

import org.json.JSONObject;

/**
 * 用来表示“+”号的Add添加设备按钮, 没有devBean。
 */
public class AddButton extends TuyaDev {
    @Override
    public void parseDps(JSONObject dps) {

    }

    @Override
    public String getDevId() {
        return "";
    }

    @Override
    public boolean isOnline() {
        return true;
    }
}
