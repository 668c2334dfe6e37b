// Stand-in for the Tuya home SDK: one firmware entry of a device (type 9: MCU).
package com.tuya.smart.android.device.bean;

/**
 * Holds one firmware entry's type, current and offered versions, upgrade status and type, and
 * timeout; copy() returns a new bean with each field copied.
 */
public class UpgradeInfoBean {
    private int type;
    private String currentVersion;
    private String version;
    private int upgradeStatus; // 0 nothing to do, 1 an upgrade is available, 2 upgrading
    private int upgradeType;   // 2: silent upgrade
    private int timeout;       // seconds

    public UpgradeInfoBean copy() {
        UpgradeInfoBean b = new UpgradeInfoBean();
        b.type = type; b.currentVersion = currentVersion; b.version = version;
        b.upgradeStatus = upgradeStatus; b.upgradeType = upgradeType; b.timeout = timeout;
        return b;
    }

    public int getType() { return type; }
    public void setType(int type) { this.type = type; }
    public String getCurrentVersion() { return currentVersion; }
    public void setCurrentVersion(String currentVersion) { this.currentVersion = currentVersion; }
    public String getVersion() { return version; }
    public void setVersion(String version) { this.version = version; }
    public int getUpgradeStatus() { return upgradeStatus; }
    public void setUpgradeStatus(int upgradeStatus) { this.upgradeStatus = upgradeStatus; }
    public int getUpgradeType() { return upgradeType; }
    public void setUpgradeType(int upgradeType) { this.upgradeType = upgradeType; }
    public int getTimeout() { return timeout; }
    public void setTimeout(int timeout) { this.timeout = timeout; }
}
