/*
 * Maps the dp ids of three thermostat models to shared data-type codes. getDataType picks the
 * table from the thermostat's class and looks up the dpid. Other models, a null thermostat or an
 * unlisted dpid all yield 0, which no code here uses.
 */
package com.zenrodor.smartatiot.tuyadev.thermostat;

import android.util.Log;

import com.zenrodor.smartatiot.tuyadev.thermostat.protocol_ki.TH1903PTY;
import com.zenrodor.smartatiot.tuyadev.thermostat.protocol_th1252_v3_3.TH1510TY;
import com.zenrodor.smartatiot.tuyadev.thermostat.protocol_ty.TH1732WF;

import java.util.HashMap;
import java.util.Map;

/**
 * 定义数据类型
 * 定义 DEV_STATUS DP, 用来保存设备状态位数据
 */
public class DataType {
    private static final String TAG = "DataType";
    public static final int SWITCH = 1;
    /**
     * Codes 1 and 2 are shared by every model; no code is 0, so 0 is free to mean no match.
     */
    public static final int DEV_STATUS = 2;
    /*
     * 除去两个公有DP外，开始定义该设备的固有DP
     */
    public static final int BOOST = 3;
    public static final int OVERRIDE = 4;
    public static final int HOLD = 5;
    public static final int PROG_DATA = 6;
    public static final int COMFORT = 7;
    public static final int VACATION = 8;
    public static final int SET_TEMP = 9;
    public static final int CURR_TEMP = 10;
    public static final int CHILD_LOCK = 11;
    public static final int AUX_TEMP = 12;  // 第二温度， e.g.地暖
    // DP_ID(dpid) 和 dataType映射
    static final Map<String, Integer> DP_MAP_TH1510TY = new HashMap<String, Integer>() {{
        put("103", DEV_STATUS);
        put("104", PROG_DATA);
    }};

    static final Map<String, Integer> DP_MAP_TH1903PTY  = new HashMap<String, Integer>() {{
        put("1", SWITCH);
        put("102", DEV_STATUS);
        put("107", PROG_DATA);
        put("109", VACATION);
    }};

    static final Map<String, Integer> DP_MAP_TH1732WF = new HashMap<String, Integer>() {{
        put("1",    SWITCH);
        put("2",    SET_TEMP);
        put("3",    CURR_TEMP);
        put("105",  AUX_TEMP);
        put("14",   DEV_STATUS);
        put("7",    CHILD_LOCK);
        put("17",   PROG_DATA);
        // For this model, both "14" and "107" map to DEV_STATUS.
        put("107",  DEV_STATUS);
        put("104",  VACATION);
    }};

    /**
     * @param th 根据不同的协议对应不同的设备
     * @param dpid 该设备协议的dpid ，不需要传入数据格式
     * @return 根据判定设备属性，判定此DP代表的数据
     */
    public static int getDataType(Thermostat th, String dpid) {
        try {
            if (th instanceof TH1510TY) {
                // An unlisted dpid returns null, and unboxing it to int throws
                // NullPointerException, which the catch logs before falling through to 0. For
                // example, TH1903PTY with "107" gives PROG_DATA (6), and with "2" gives 0.
                return DP_MAP_TH1510TY.get(dpid);

            } else if (th instanceof TH1903PTY) {
                return DP_MAP_TH1903PTY.get(dpid);

            } else if (th instanceof TH1732WF) {
                return DP_MAP_TH1732WF.get(dpid);
            }
        } catch (NullPointerException e) {
            Log.w(TAG, String.format("%s, dpid=%s, err=%s", th.getName(), dpid, e.toString()));
        }

        return 0;
    }
}
