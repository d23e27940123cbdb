/*
 * Read-only mode info: current_mode is text and mode_list holds entries, each a mode string. Both
 * are null until filled.
 */
package com.selnelia.histor.bean.w100;

import java.util.List;

public class HSModeData {
    private String current_mode;
    private List<ModeListBean> mode_list;

    public String getCurrent_mode() {
        return current_mode;
    }

    public List<ModeListBean> getMode_list() {
        return mode_list;
    }

    public static class ModeListBean {
        private String mode;

        public String getMode() {
            return mode;
        }

    }
}
