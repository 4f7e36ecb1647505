package com.velneria.timapi;

import com.velneria.timapi.constants.Recipient;

/**
 * One receipt text formatted by the terminal for a recipient.
 */
public class Receipt {

    private final Recipient recipient;
    private final String value;

    public Receipt(Recipient recipient, String value) {
        this.recipient = recipient;
        // The text is kept as the terminal sent it; splitting on '\n' gives the lines.
        this.value = value;
    }

    public Recipient getRecipient() {
        return recipient;
    }

    /** The receipt text, lines separated by '\n'. */
    public String getValue() {
        return value;
    }
}
