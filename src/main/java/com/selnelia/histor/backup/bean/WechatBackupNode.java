/*
 * A list of entries, each with a type and an mtime kept as strings; the class only reads them
 * back.
 */
package com.selnelia.histor.backup.bean;

import java.util.List;

public class WechatBackupNode {
    private List<ListBean> list;

    public List<ListBean> getList() {
        return list;
    }

    public static class ListBean {
        private String type;
        private String mtime;

        public String getType() {
            return type;
        }

        public String getMtime() {
            return mtime;
        }

    }
}
