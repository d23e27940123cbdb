package com.selnelia.histor.bean.h100;

/**
 * How a media list is ordered; modeType is the value kept in the settings.
 */
public enum HSModeType {
    TimeMode(0), TimeModeOrder(1), NameMode(2), NameModeReverseOrder(3);

    private final int modeType;

    HSModeType(int modeType) {
        this.modeType = modeType;
    }

    public int getModeType() {
        return modeType;
    }
}
