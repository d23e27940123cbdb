/*
 * Write-only holder of six text fields (mac, rn, role, sn, v, vn) that callers set one by one. No
 * getters exist, so nothing in this class reads them back.
 */
package com.selnelia.histor.bean.w100;

public class HSQrCodeBean {
    private String mac;
    private String rn;
    private String role;
    private String sn;
    private String v;
    private String vn;

    public void setMac(String mac) {
        this.mac = mac;
    }

    public void setRn(String rn) {
        this.rn = rn;
    }

    public void setRole(String role) {
        this.role = role;
    }

    public void setSn(String sn) {
        this.sn = sn;
    }

    public void setV(String v) {
        this.v = v;
    }

    public void setVn(String vn) {
        this.vn = vn;
    }

}
