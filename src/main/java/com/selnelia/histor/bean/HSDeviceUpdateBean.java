/*
 * Read-only holder of a version name, a version code kept as text, and three description strings.
 * Callers comparing version_code must parse it first, since as text "10" sorts before "9".
 */
package com.selnelia.histor.bean;

public class HSDeviceUpdateBean {
    private String desc_cn;
    private String desc_en;
    private String desc_hk;
    private String version;
    private String version_code;

    public String getDesc_cn() {
        return desc_cn;
    }

    public String getDesc_en() {
        return desc_en;
    }

    public String getDesc_hk() {
        return desc_hk;
    }

    public String getVersion() {
        return version;
    }

    public String getVersion_code() {
        return version_code;
    }

}
