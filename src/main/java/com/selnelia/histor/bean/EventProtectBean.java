/*
 * Plain event payload with an int status, a String key and an int value, each with a getter and
 * setter; the ints default to 0 and the key to null.
 */
package com.selnelia.histor.bean;

public class EventProtectBean {
    private int msgStatus ;
    private String msgKey ;
    private int msgValue ;


    public int getMsgStatus() {
        return msgStatus;
    }

    public void setMsgStatus(int msgStatus) {
        this.msgStatus = msgStatus;
    }

    public String getMsgKey() {
        return msgKey;
    }

    public void setMsgKey(String msgKey) {
        this.msgKey = msgKey;
    }

    public int getMsgValue() {
        return msgValue;
    }

    public void setMsgValue(int msgValue) {
        this.msgValue = msgValue;
    }
}
