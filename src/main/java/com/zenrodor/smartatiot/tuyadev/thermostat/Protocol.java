/*
 * Holds fixed string identifiers for protocols, including two th1252 versions; the class has only
 * constants.
 */
package com.zenrodor.smartatiot.tuyadev.thermostat;

public final class Protocol {
    public static final String  TY      = "tuya";
    public static final String  KI_V01  = "ki_v01";

    public static final String  TH1252_V3_3 = "th1252_v3.3";
    public static final String  TH1252_V3_3_1 = "th1252_v3.3.1";

}
