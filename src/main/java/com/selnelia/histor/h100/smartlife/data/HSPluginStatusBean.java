/*
 * One status object that the device pushes during a plugin operation. Gson fills it from each
 * streamed JSON object, and it reaches a Handler inside a Bundle, which is why it is Serializable.
 */
package com.selnelia.histor.h100.smartlife.data;

import java.io.Serializable;

public class HSPluginStatusBean implements Serializable {
    private int code;
    private int id;
    private long nowdl;
    private String opt;
    private int status;
    private long totaldl;

    public int getCode() {
        return code;
    }

    public int getId() {
        return id;
    }

    public long getNowdl() {
        return nowdl;
    }

    public String getOpt() {
        return opt;
    }

    public int getStatus() {
        return status;
    }

    public long getTotaldl() {
        return totaldl;
    }

}
