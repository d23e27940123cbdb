package com.selnelia.intel.model;

public class RedemptionCodeInfoBean {
    private int code;

    public int getCode() {
        return code;
    }

}
