package com.selnelia.histor.bean.w100;

/** One event the W100 pushes over its event streams; sent on in broadcasts as the "eventBean" extra. */
public class HSEventBean implements java.io.Serializable {
    private String brief;
    private int code;
    private String module;

    public String getBrief() {
        return brief;
    }

    public int getCode() {
        return code;
    }

    public String getModule() {
        return module;
    }

}
