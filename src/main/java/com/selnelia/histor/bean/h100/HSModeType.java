package com.selnelia.histor.bean.h100;

public enum HSModeType {
    NameMode, NameModeReverseOrder, TimeMode, TimeModeOrder
}
