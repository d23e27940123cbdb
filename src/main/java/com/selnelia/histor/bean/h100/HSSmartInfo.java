/*
 * Holds a single list of SMART text lines, null until filled.
 */
package com.selnelia.histor.bean.h100;

import java.util.List;

public class HSSmartInfo {
    private List<String> smart_info;

    public List<String> getSmart_info() {
        return smart_info;
    }

}
