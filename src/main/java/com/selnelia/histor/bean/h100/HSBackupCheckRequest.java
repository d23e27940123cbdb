/*
 * Holds a list of file entries, each with a name and three long times, ctime, mtime and stime;
 * list stays null until setList is called.
 */
package com.selnelia.histor.bean.h100;

import java.util.List;

public class HSBackupCheckRequest {
    private List<ListBean> list;

    public List<ListBean> getList() {
        return list;
    }

    public void setList(List<ListBean> list) {
        this.list = list;
    }

    public static class ListBean {
        /**
         * ctime can be set but has no getter here, unlike mtime and stime.
         */
        private long ctime;

        public void setCtime(long ctime) {
            this.ctime = ctime;
        }

        public void setFileName(String fileName) {
            this.fileName = fileName;
        }

        public void setMtime(long mtime) {
            this.mtime = mtime;
        }

        public void setStime(long stime) {
            this.stime = stime;
        }

        /**
         * These fields are declared after the setters that use them; the order of instance fields
         * does not matter.
         */
        private String fileName;
        private long mtime;
        private long stime;

        public String getFileName() {
            return fileName;
        }

        public long getMtime() {
            return mtime;
        }

        public long getStime() {
            return stime;
        }

    }
}
