/*
 * Event payload that pairs a String key and an int value with a list of HSBdTaskInfo transfer
 * entries and a message count, all read and written through plain accessors.
 */
package com.selnelia.histor.bean;

import java.util.List;

public class EventTaskBean {
    private String msgKey ;
    private int msgValue ;
    private List<HSBdTaskInfo> transferInfoLists;

    /**
     * Starts at -1 rather than 0, so a count that was never set can be told apart from a real
     * count of zero.
     */
    private int msgCount = -1;

    public List<HSBdTaskInfo> getTransferInfoLists() {
        return transferInfoLists;
    }

    public void setTransferInfoLists(List<HSBdTaskInfo> transferInfoLists) {
        this.transferInfoLists = transferInfoLists;
    }

    public int getMsgCount() {
        return msgCount;
    }

    public void setMsgCount(int msgCount) {
        this.msgCount = msgCount;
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
