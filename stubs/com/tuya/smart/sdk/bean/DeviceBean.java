// Stand-in for the Tuya home SDK: a device as the cloud knows it (the cloud keeps and updates this very object).
package com.tuya.smart.sdk.bean;

import java.util.LinkedHashMap;
import java.util.Map;

public class DeviceBean {
    public String devId;
    public String name;
    public String productId;
    /** true when another account shared this device with the logged-in user. */
    public boolean isShare;
    /** dp id -> Boolean, Integer or String; publishDps merges into this map. */
    public Map<String, Object> dps = new LinkedHashMap<>();
    private boolean isOnline = true;
    private String lat;
    private String lon;

    public String getDevId() { return devId; }
    public void setDevId(String devId) { this.devId = devId; }
    public String getName() { return name; }
    public void setName(String name) { this.name = name; }
    public String getProductId() { return productId; }
    public void setProductId(String productId) { this.productId = productId; }
    public Map<String, Object> getDps() { return dps; }
    public boolean getIsShare() { return isShare; }
    public boolean getIsOnline() { return isOnline; }
    public void setIsOnline(boolean online) { isOnline = online; }
    public String getLat() { return lat; }
    public void setLat(String lat) { this.lat = lat; }
    public String getLon() { return lon; }
    public void setLon(String lon) { this.lon = lon; }
}
