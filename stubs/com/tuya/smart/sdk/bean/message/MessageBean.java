// Stand-in for the Tuya home SDK: a message of the message center (the list is always empty here).
package com.tuya.smart.sdk.bean.message;

public class MessageBean {
    private String msgContent;

    public String getMsgContent() {
        return msgContent;
    }

    public void setMsgContent(String msgContent) {
        this.msgContent = msgContent;
    }
}
