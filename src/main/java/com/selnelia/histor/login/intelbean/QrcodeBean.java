/*
 * Holds the info, rct, sn, mac and model values of a device code. It is Serializable so
 * INNetScanActivity can receive it as the QRCODE extra.
 */
package com.selnelia.histor.login.intelbean;

import java.io.Serializable;

public class QrcodeBean implements Serializable {

    /**
     * Returns true only when rct is exactly "o". Calling equals on the literal makes a null rct
     * give false instead of throwing.
     */
    public boolean supportZenvivio() {
        return "o".equals(rct);
    }

    private String info;
    private String rct;
    private String sn;
    private String mac;
    private String model;

    public String getInfo() {
        return info;
    }

    public String getRct() {
        return rct;
    }

    public String getSn() {
        return sn;
    }

    public String getMac() {
        return mac;
    }

    public String getModel() {
        return model;
    }

}
