package com.selnelia.histor.bean.h100;

/**
 * One frame of a media list: the files of one time period (or one initial letter in name mode),
 * "time" naming it and "count" how many files it holds; requested once its files are loaded.
 */
public class HSFrameListBean {
    private String time;
    private int count;
    private boolean requested;

    public String getTime() {
        return time;
    }

    public int getCount() {
        return count;
    }

    public boolean isRequested() {
        return requested;
    }

    public void setRequested(boolean requested) {
        this.requested = requested;
    }

}
