/*
 * Read-only response holding an int code, an sn string and a DataBean. The DataBean describes a
 * repair firmware package: whether an upgrade is needed, its size, its version code and text, and
 * a download URL.
 */
package com.selnelia.histor.bean;

public class HSRepairFirmwareBean {
    private int code;
    private DataBean data;
    private String sn;

    public int getCode() {
        return code;
    }

    public DataBean getData() {
        return data;
    }

    public String getSn() {
        return sn;
    }


    /**
     * needUpgrade is an int, not a boolean, so callers compare it with a value; every field here
     * has a getter only.
     */
    public static class DataBean {
        private int needUpgrade;
        private long repairFirmwareSize;
        private String repairVersionCode;
        private String repairVersionDesc;
        private String repairFirmwareUrl;

        public int getNeedUpgrade() {
            return needUpgrade;
        }

        public long getRepairFirmwareSize() {
            return repairFirmwareSize;
        }

        public String getRepairVersionCode() {
            return repairVersionCode;
        }

        public String getRepairVersionDesc() {
            return repairVersionDesc;
        }

        public String getRepairFirmwareUrl() {
            return repairFirmwareUrl;
        }

    }
}
