package com.selnelia.histor.bean.h100;

public class HSFrameListBean {
    private boolean requested;

    public boolean isRequested() {
        return requested;
    }

}
