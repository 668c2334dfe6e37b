/*
 * Reuses TH1732WF behaviour unchanged; the constructor only passes the device bean and listener
 * up.
 */
package com.zenrodor.smartatiot.tuyadev.thermostat.protocol_ty;

import com.tuya.smart.sdk.api.IDevListener;
import com.tuya.smart.sdk.bean.DeviceBean;

public class TH1718WF extends TH1732WF {

    public TH1718WF(DeviceBean devBean, IDevListener listener) {
        super(devBean, listener);
    }

}
