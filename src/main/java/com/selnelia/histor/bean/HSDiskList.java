/*
 * Holds a list of disks, each a DiskListBean that implements DiskBean. An entry stores external
 * and major flags, status, type, format, name, uuid, path, total and used space, a standby value,
 * a check state, a model and a nickname. The DiskBean overrides and the other accessors each just
 * read or write one field, and toString renders the entry's state as text.
 */
package com.selnelia.histor.bean;

import com.selnelia.histor.interfaces.DiskBean;

import java.util.List;

public class HSDiskList {

    /**
     * Null until setDisk_list is called; the setter keeps the given list itself, so later changes
     * to that list show here.
     */
    private List<DiskListBean> disk_list;

    public List<DiskListBean> getDisk_list() {
        return disk_list;
    }

    public void setDisk_list(List<DiskListBean> disk_list) {
        this.disk_list = disk_list;
    }

    public static class DiskListBean implements DiskBean{
        /**
         * Both flags are stored as ints rather than booleans, and this class gives no particular
         * value a meaning.
         */
        private int external_disk;
        private int major_disk;
        private String status;

        private String disk_type;

        private String disk_format;

        private String disk_name;

        private String disk_uuid;
        private String disk_path;
        /**
         * Both sizes are longs, so values above Integer.MAX_VALUE fit, and no free-space figure is
         * derived here; a caller would compute total_space - used, e.g. 1000 - 400 = 600 in
         * whatever unit the two share.
         */
        private long total_space;
        private long used;
        private int if_standby = 0;//是否睡眠，默认0为未休眠

        @Override
        public String getStatus() {
            return status;
        }

        @Override
        public void setStatus(String status) {
            this.status = status;
        }

        @Override
        public int getExternal_disk() {
            return external_disk;
        }

        @Override
        public void setExternal_disk(int external_disk) {
            this.external_disk = external_disk;
        }

        @Override
        public int getMajor_disk() {
            return major_disk;
        }

        @Override
        public void setMajor_disk(int major_disk) {
            this.major_disk = major_disk;
        }

        @Override
        public String getDisk_type() {
            return disk_type;
        }

        @Override
        public void setDisk_type(String disk_type) {
            this.disk_type = disk_type;
        }

        @Override
        public String getDisk_format() {
            return disk_format;
        }

        @Override
        public void setDisk_format(String disk_format) {
            this.disk_format = disk_format;
        }

        @Override
        public String getDisk_name() {
            return disk_name;
        }

        @Override
        public void setDisk_name(String disk_name) {
            this.disk_name = disk_name;
        }

        @Override
        public String getDisk_uuid() {
            return disk_uuid;
        }

        @Override
        public void setDisk_uuid(String disk_uuid) {
            this.disk_uuid = disk_uuid;
        }

        @Override
        public String getDisk_path() {
            return disk_path;
        }

        @Override
        public void setDisk_path(String disk_path) {
            this.disk_path = disk_path;
        }

        @Override
        public long getTotal_space() {
            return total_space;
        }

        @Override
        public void setTotal_space(long total_space) {
            this.total_space = total_space;
        }

        @Override
        public long getUsed() {
            return used;
        }

        @Override
        public void setUsed(long used) {
            this.used = used;
        }

        /**
         * This is a boxed Boolean, so it is null until setCheck runs, and unboxing getCheck() into
         * a boolean before then throws NullPointerException.
         */
        private Boolean isCheck;

        public Boolean getCheck() {
            return isCheck;
        }

        public void setCheck(Boolean check) {
            isCheck = check;
        }

        private String disk_model;

        public String getDisk_model() {
            return disk_model;
        }

        public void setDisk_model(String disk_model) {
            this.disk_model = disk_model;
        }

        public int getIf_standby() {
            return if_standby;
        }

        public void setIf_standby(int if_standby) {
            this.if_standby = if_standby;
        }

        /**
         * This is the only field that toString does not print.
         */
        private String disk_nickname;

        @Override
        public String getDisk_nickname() {
            return disk_nickname;
        }

        @Override
        public void setDisk_nickname(String disk_nickname) {
            this.disk_nickname = disk_nickname;
        }

        /**
         * Wraps String fields in single quotes and prints unset references as null, e.g. a fresh
         * entry shows status='null', external_disk=0, used=0, isCheck=null.
         */
        @Override
        public String toString() {
            return "DiskListBean{" +
                    "status='" + status + '\'' +
                    ", external_disk=" + external_disk +
                    ", major_disk=" + major_disk +
                    ", disk_type='" + disk_type + '\'' +
                    ", disk_format='" + disk_format + '\'' +
                    ", disk_name='" + disk_name + '\'' +
                    ", disk_uuid='" + disk_uuid + '\'' +
                    ", disk_path='" + disk_path + '\'' +
                    ", total_space=" + total_space +
                    ", used=" + used +
                    ", if_standby=" + if_standby +
                    ", isCheck=" + isCheck +
                    ", disk_model='" + disk_model + '\'' +
                    '}';
        }
    }
}
