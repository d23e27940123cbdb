/*
 * Describes one VIP card on offer: its id, title, icon type and title, current and original price,
 * a price remark and the duration value cardTime. The presenter sends id with the trade request,
 * treats a cardPrice of 0 as a free card, and copies cardTime into HSVipBuySuc.cardTime when a
 * trade opens or a free card is claimed.
 */
package com.selnelia.histor.vip.bean;

import java.io.Serializable;

/**
 * It must be Serializable because VipInfo, which is Serializable, stores a list of these.
 */
public class CardInfo implements Serializable {
    private int cardType;
    private String cardTitle;
    private int cardIconType;
    private String cardIconTitle;
    private int id;
    /**
     * It defaults to -1, not 0, so a card whose price was never set is not handled as free by the
     * presenter's cardPrice == 0 checks.
     */
    private int cardPrice = -1;
    private int cardPriceOriginal;
    private String cardPriceRemark;
    private long cardTime;

    public int getCardType() {
        return cardType;
    }

    public void setCardType(int cardType) {
        this.cardType = cardType;
    }

    public String getCardTitle() {
        return cardTitle;
    }

    public void setCardTitle(String cardTitle) {
        this.cardTitle = cardTitle;
    }

    public int getCardIconType() {
        return cardIconType;
    }

    public void setCardIconType(int cardIconType) {
        this.cardIconType = cardIconType;
    }

    public String getCardIconTitle() {
        return cardIconTitle;
    }

    public void setCardIconTitle(String cardIconTitle) {
        this.cardIconTitle = cardIconTitle;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public int getCardPrice() {
        return cardPrice;
    }

    public void setCardPrice(int cardPrice) {
        this.cardPrice = cardPrice;
    }

    public int getCardPriceOriginal() {
        return cardPriceOriginal;
    }

    public void setCardPriceOriginal(int cardPriceOriginal) {
        this.cardPriceOriginal = cardPriceOriginal;
    }

    public String getCardPriceRemark() {
        return cardPriceRemark;
    }

    public void setCardPriceRemark(String cardPriceRemark) {
        this.cardPriceRemark = cardPriceRemark;
    }

    public long getCardTime() {
        return cardTime;
    }

    public void setCardTime(long cardTime) {
        this.cardTime = cardTime;
    }
}
