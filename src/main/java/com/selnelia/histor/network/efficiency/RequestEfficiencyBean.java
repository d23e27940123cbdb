package com.selnelia.histor.network.efficiency;

public class RequestEfficiencyBean {
    private long duration;

    public void setDuration(long duration) {
        this.duration = duration;
    }

    private long endTime;
    private long startTime;
    private String errorCode;
    private String exception;
    private boolean mqtt;
    private int msgSize;

    public long getEndTime() {
        return endTime;
    }

    public void setEndTime(long endTime) {
        this.endTime = endTime;
    }

    public long getStartTime() {
        return startTime;
    }

    public void setStartTime(long startTime) {
        this.startTime = startTime;
    }

    public void setErrorCode(String errorCode) {
        this.errorCode = errorCode;
    }

    public void setException(String exception) {
        this.exception = exception;
    }

    public void setMqtt(boolean mqtt) {
        this.mqtt = mqtt;
    }

    public void setMsgSize(int msgSize) {
        this.msgSize = msgSize;
    }

}
