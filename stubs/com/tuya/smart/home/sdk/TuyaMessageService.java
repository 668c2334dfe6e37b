// Stand-in for the Tuya home SDK: the message center (always an empty list here).
package com.tuya.smart.home.sdk;

import com.tuya.smart.sdk.api.ITuyaDataCallback;
import com.tuya.smart.sdk.bean.message.MessageBean;

import java.util.ArrayList;
import java.util.List;

public final class TuyaMessageService {
    TuyaMessageService() {
    }

    public void getMessageList(final ITuyaDataCallback<List<MessageBean>> callback) {
        TuyaCloud.get().post(() -> callback.onSuccess(new ArrayList<MessageBean>()));
    }
}
