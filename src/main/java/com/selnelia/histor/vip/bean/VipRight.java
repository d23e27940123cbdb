/*
 * One VIP benefit: VipRightAdapter shows rightsRemark as the row text and loads rightsIconUrl into
 * the row icon with Glide.
 */
package com.selnelia.histor.vip.bean;

import java.io.Serializable;

public class VipRight implements Serializable {

    private String rightsIconUrl;
    private String rightsRemark;

    public String getRightsIconUrl() {
        return rightsIconUrl;
    }

    public void setRightsIconUrl(String rightsIconUrl) {
        this.rightsIconUrl = rightsIconUrl;
    }

    public String getRightsRemark() {
        return rightsRemark;
    }

    public void setRightsRemark(String rightsRemark) {
        this.rightsRemark = rightsRemark;
    }
}
