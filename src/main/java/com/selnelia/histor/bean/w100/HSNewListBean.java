/*
 * Read-only entry with a path, an isdir flag, a size and three long times: ctime, mtime and stime.
 * Unlike HSListBean, ctime here is a primitive, so an absent value reads 0 rather than null.
 */
package com.selnelia.histor.bean.w100;

public class HSNewListBean {
    private long ctime;
    private int isdir;
    private long mtime;
    private String path;
    private long size;
    private long stime;

    public long getCtime() {
        return ctime;
    }

    public int getIsdir() {
        return isdir;
    }

    public long getMtime() {
        return mtime;
    }

    public String getPath() {
        return path;
    }

    public long getSize() {
        return size;
    }

    public long getStime() {
        return stime;
    }

}
