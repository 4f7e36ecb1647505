package com.velneria.timapi;

import java.util.List;

/**
 * What the terminal reports about the card used.
 */
public class CardData {

    private final String brandName;
    private final String tenderName;
    private final String cardNumberPrintableCardholder;
    private final int cardNumberEncKeyIndex;
    /**
     * The list is kept as given, not copied, so later changes by the caller show through.
     */
    private final List<CardTrackData> cardTrackDatas;

    /**
     * No argument is checked; nulls are stored as they come.
     */
    public CardData(String brandName, String tenderName, String cardNumberPrintableCardholder,
            int cardNumberEncKeyIndex, List<CardTrackData> cardTrackDatas) {
        this.brandName = brandName;
        this.tenderName = tenderName;
        this.cardNumberPrintableCardholder = cardNumberPrintableCardholder;
        this.cardNumberEncKeyIndex = cardNumberEncKeyIndex;
        this.cardTrackDatas = cardTrackDatas;
    }

    public String getBrandName() {
        return brandName;
    }

    public String getTenderName() {
        return tenderName;
    }

    /** The card number as it may be shown to the cardholder (masked). */
    public String getCardNumberPrintableCardholder() {
        return cardNumberPrintableCardholder;
    }

    /** Index of the key the card number is encrypted with, 0 if none. */
    public int getCardNumberEncKeyIndex() {
        return cardNumberEncKeyIndex;
    }

    /** The magnetic tracks read, null if none were read. */
    public List<CardTrackData> getCardTrackDatas() {
        return cardTrackDatas;
    }
}
