/*
 * Holds an order number and an integer trade status. The presenter branches on status 0, 1 and 2
 * and passes the order number to showPayView.
 */
package com.selnelia.histor.vip.bean;

public class TradeInfo {
    private String outTradeNo;
    private int tradeStatus;

    public String getOutTradeNo() {
        return outTradeNo;
    }

    public void setOutTradeNo(String outTradeNo) {
        this.outTradeNo = outTradeNo;
    }

    public int getTradeStatus() {
        return tradeStatus;
    }

    public void setTradeStatus(int tradeStatus) {
        this.tradeStatus = tradeStatus;
    }
}
