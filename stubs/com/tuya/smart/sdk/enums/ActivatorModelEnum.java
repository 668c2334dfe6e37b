// Stand-in for the Tuya home SDK: pairing mode (EZ or through the device hotspot).
package com.tuya.smart.sdk.enums;

public enum ActivatorModelEnum {
    TY_EZ, TY_AP
}
