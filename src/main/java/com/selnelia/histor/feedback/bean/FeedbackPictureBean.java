/*
 * Mutable picture entry holding a file path and a size; FeedbackPictureAdapter loads the picture's
 * image from the path.
 */
package com.selnelia.histor.feedback.bean;

public class FeedbackPictureBean {

    public void setPath(String path) {
        this.path = path;
    }

    public void setSize(long size) {
        this.size = size;
    }

    private String path;
    private long size;

    public String getPath() {
        return path;
    }

    public long getSize() {
        return size;
    }

}
