package com.selnelia.histor.login.intelbean;

public class QrcodeBean {

    public boolean supportZenvivio() {
        return "o".equals(rct);
    }

    private String info;
    private String rct;
    private String sn;

    public String getInfo() {
        return info;
    }

    public String getRct() {
        return rct;
    }

    public String getSn() {
        return sn;
    }

}
