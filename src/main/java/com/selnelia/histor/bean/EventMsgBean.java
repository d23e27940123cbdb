/*
 * Holder of an error tag and a string key and value; the class offers setters only.
 */
package com.selnelia.histor.bean;

public class EventMsgBean {
    private int errorTag;
    private String msgKey;
    private String msgValue;

    public void setErrorTag(int errorTag) {
        this.errorTag = errorTag;
    }

    public void setMsgKey(String msgKey) {
        this.msgKey = msgKey;
    }

    public void setMsgValue(String msgValue) {
        this.msgValue = msgValue;
    }

}
