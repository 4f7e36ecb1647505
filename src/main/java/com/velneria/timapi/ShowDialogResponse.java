package com.velneria.timapi;

import com.velneria.timapi.constants.Reason;

/**
 * How a dialog ended, with the card data read during it.
 */
public class ShowDialogResponse {

    private final Reason reason;
    private final CardData cardData;

    /**
     * Both fields are stored as given, without null checks.
     */
    public ShowDialogResponse(Reason reason, CardData cardData) {
        this.reason = reason;
        this.cardData = cardData;
    }

    public Reason getReason() {
        return reason;
    }

    public CardData getCardData() {
        return cardData;
    }
}
