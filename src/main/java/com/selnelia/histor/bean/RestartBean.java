/*
 * Mutable holder of a progress int and two long times, startTime and time. Each is set and read
 * directly, with no checks and no link between them, so callers must keep them consistent.
 */
package com.selnelia.histor.bean;

public class RestartBean {
    private int curProgress;
    private long startTime;
    private long time;

    public int getCurProgress() {
        return curProgress;
    }

    public void setCurProgress(int curProgress) {
        this.curProgress = curProgress;
    }

    public long getStartTime() {
        return startTime;
    }

    public void setStartTime(long startTime) {
        this.startTime = startTime;
    }

    public long getTime() {
        return time;
    }

    public void setTime(long time) {
        this.time = time;
    }

}
