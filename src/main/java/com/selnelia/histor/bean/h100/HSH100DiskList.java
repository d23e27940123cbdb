/*
 * Holds a list of disks, each a DiskListBean that implements DiskBean and carries a name,
 * nickname, path, type, uuid, format, status, space figures and several int flags. Both classes
 * are Serializable, and because DiskListBean is a static nested class, a single disk can be
 * serialized without the outer list. Values are stored as given, with no checks.
 */
package com.selnelia.histor.bean.h100;

import com.selnelia.histor.interfaces.DiskBean;

import java.io.Serializable;
import java.util.List;

public class HSH100DiskList implements Serializable {
    /**
     * disk_list has no initializer, so getDisk_list returns null until setDisk_list is called.
     */
    private List<DiskListBean> disk_list;

    public List<DiskListBean> getDisk_list() {
        return disk_list;
    }

    public void setDisk_list(List<DiskListBean> disk_list) {
        this.disk_list = disk_list;
    }

    public static class DiskListBean implements DiskBean, Serializable {

        public void setDisk_name(String disk_name) {
            this.disk_name = disk_name;
        }

        public void setDisk_nickname(String disk_nickname) {
            this.disk_nickname = disk_nickname;
        }

        public void setDisk_type(String disk_type) {
            this.disk_type = disk_type;
        }

        /**
         * DLNA and if_standby have getters only, while external_disk and major_disk can also be
         * set.
         */
        private int DLNA;
        private String disk_name;
        private String disk_nickname;
        private String disk_path;
        private String disk_type;
        private String disk_uuid;
        private int external_disk;
        private int major_disk;
        /**
         * disk_format and status are free strings; this class enforces no set of allowed values.
         */
        private String disk_format;
        private String status;
        /**
         * total_space and used are longs in one shared unit, so free space is total_space minus
         * used, for example 1000 - 400 = 600. Nothing here stops used from exceeding total_space,
         * which would make that result negative.
         */
        private long total_space;
        private long used;
        private int if_standby;

        public int getDLNA() {
            return DLNA;
        }

        public String getDisk_name() {
            return disk_name;
        }

        public String getDisk_nickname() {
            return disk_nickname;
        }

        public String getDisk_path() {
            return disk_path;
        }

        public void setDisk_path(String disk_path) {
            this.disk_path = disk_path;
        }

        public String getDisk_type() {
            return disk_type;
        }

        public String getDisk_uuid() {
            return disk_uuid;
        }

        public void setDisk_uuid(String disk_uuid) {
            this.disk_uuid = disk_uuid;
        }

        public void setExternal_disk(int external_disk) {
            this.external_disk = external_disk;
        }

        public int getMajor_disk() {
            return major_disk;
        }

        public void setMajor_disk(int major_disk) {
            this.major_disk = major_disk;
        }

        public String getDisk_format() {
            return disk_format;
        }

        public void setDisk_format(String disk_format) {
            this.disk_format = disk_format;
        }

        public void setStatus(String status) {
            this.status = status;
        }

        public void setTotal_space(long total_space) {
            this.total_space = total_space;
        }

        public void setUsed(long used) {
            this.used = used;
        }

        public int getExternal_disk() {
            return external_disk;
        }

        public String getStatus() {
            return status;
        }

        public long getTotal_space() {
            return total_space;
        }

        public long getUsed() {
            return used;
        }

        public int getIf_standby() {
            return if_standby;
        }

    }
}
