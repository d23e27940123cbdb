/*
 * Groups a user's VIP type, status, expiry date text and the lists of cards on offer and of
 * rights. Being Serializable, it needs every list element, CardInfo and VipRight, to be
 * Serializable too. The setters store the given list references as they are and may leave them
 * null; VipRightAdapter.setData accepts null.
 */
package com.selnelia.histor.vip.bean;

import java.io.Serializable;
import java.util.List;

public class VipInfo implements Serializable {

    private int vipType;
    private int vipStatus;
    private String vipExpireDate;
    private List<CardInfo> vipCardList;
    private List<VipRight> vipRightsList;

    public int getVipType() {
        return vipType;
    }

    public void setVipType(int vipType) {
        this.vipType = vipType;
    }

    public int getVipStatus() {
        return vipStatus;
    }

    public void setVipStatus(int vipStatus) {
        this.vipStatus = vipStatus;
    }

    public String getVipExpireDate() {
        return vipExpireDate;
    }

    public void setVipExpireDate(String vipExpireDate) {
        this.vipExpireDate = vipExpireDate;
    }

    public List<CardInfo> getVipCardList() {
        return vipCardList;
    }

    public void setVipCardList(List<CardInfo> vipCardList) {
        this.vipCardList = vipCardList;
    }

    public List<VipRight> getVipRightsList() {
        return vipRightsList;
    }

    public void setVipRightsList(List<VipRight> vipRightsList) {
        this.vipRightsList = vipRightsList;
    }
}
