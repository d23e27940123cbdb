package com.selnelia.histor.feedback.bean;

public class FeedbackPictureBean {
    private String path;
    private long size;

    public String getPath() {
        return path;
    }

    public long getSize() {
        return size;
    }

}
