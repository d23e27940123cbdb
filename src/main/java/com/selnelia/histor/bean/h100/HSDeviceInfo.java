/*
 * Read-only snapshot of device load: cpu, memory, fan speed and temperature as ints, download and
 * upload as longs, and a list of DiskManager entries holding nickname, status, type and smart
 * status strings.
 */
package com.selnelia.histor.bean.h100;

import java.util.List;

public class HSDeviceInfo {
    private int cpu;
    /**
     * disk_manage is never initialized here, so getDisk_manage can return null.
     */
    private List<DiskManager> disk_manage;
    /**
     * download and upload are longs, so large counters fit past 2,147,483,647 without overflow.
     */
    private long download;
    private int fanspeed;
    private int memory;
    private int temperature;
    private long upload;

    public int getCpu() {
        return cpu;
    }

    public List<DiskManager> getDisk_manage() {
        return disk_manage;
    }

    public long getDownload() {
        return download;
    }

    public int getFanspeed() {
        return fanspeed;
    }

    public int getMemory() {
        return memory;
    }

    public int getTemperature() {
        return temperature;
    }

    public long getUpload() {
        return upload;
    }

    public static class DiskManager {
        private String disk_nickname;
        private String disk_status;
        private String disk_type;
        private String smart_status;

        public String getDisk_nickname() {
            return disk_nickname;
        }

        public String getDisk_status() {
            return disk_status;
        }

        public String getDisk_type() {
            return disk_type;
        }

        public String getSmart_status() {
            return smart_status;
        }

    }
}
