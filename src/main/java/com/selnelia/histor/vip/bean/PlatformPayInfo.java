/*
 * Read-only holder of one payment order's parameters. No constructor or setter assigns any field,
 * so each stays null or 0 until it is filled from outside the class, and callers only read the
 * values through the getters.
 */
package com.selnelia.histor.vip.bean;

public class PlatformPayInfo {
    /**
     * platformType is a plain int code, and this class defines no named values for it.
     */
    private int platformType;
    private String body;
    private String itbpay;
    private String noncestr;
    private String notifyUrl;
    private String partner;
    private String paymentType;
    private String platformTradeNo;
    private String returnUrl;
    private String sellerId;
    private String service;
    private String sign;
    private String signType;
    private String str;
    private String subject;
    private String timestamp;
    /**
     * totalAmount is an int, so it holds whole numbers only; the unit is not fixed by this class.
     */
    private int totalAmount;

    public int getPlatformType() {
        return platformType;
    }

    public String getBody() {
        return body;
    }

    public String getItbpay() {
        return itbpay;
    }

    public String getNoncestr() {
        return noncestr;
    }

    public String getNotifyUrl() {
        return notifyUrl;
    }

    public String getPartner() {
        return partner;
    }

    public String getPaymentType() {
        return paymentType;
    }

    public String getPlatformTradeNo() {
        return platformTradeNo;
    }

    public String getReturnUrl() {
        return returnUrl;
    }

    public String getSellerId() {
        return sellerId;
    }

    public String getService() {
        return service;
    }

    public String getSign() {
        return sign;
    }

    public String getSignType() {
        return signType;
    }

    public String getStr() {
        return str;
    }

    public String getSubject() {
        return subject;
    }

    public String getTimestamp() {
        return timestamp;
    }

    public int getTotalAmount() {
        return totalAmount;
    }

}
