package com.selnelia.histor.bean.w100;

public class HSEventBean {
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
