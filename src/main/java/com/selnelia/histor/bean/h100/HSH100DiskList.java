package com.selnelia.histor.bean.h100;

import java.io.Serializable;
import java.util.List;

public class HSH100DiskList implements Serializable {
    private List<DiskListBean> disk_list;

    public List<DiskListBean> getDisk_list() {
        return disk_list;
    }

    public void setDisk_list(List<DiskListBean> disk_list) {
        this.disk_list = disk_list;
    }

    public static class DiskListBean implements Serializable {

        public void setDisk_name(String disk_name) {
            this.disk_name = disk_name;
        }

        public void setDisk_nickname(String disk_nickname) {
            this.disk_nickname = disk_nickname;
        }

        public void setDisk_type(String disk_type) {
            this.disk_type = disk_type;
        }

        private int DLNA;
        private String disk_name;
        private String disk_nickname;
        private String disk_path;
        private String disk_type;
        private String disk_uuid;
        private int external_disk;
        private String status;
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
