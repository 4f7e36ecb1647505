package io.mpos.transactions;

import io.mpos.paymentdetails.PaymentDetailsScheme;

/**
 * Details of the account used for a {@link Transaction Transaction}.
 */
public interface CardDetails {

    /**
     * Indicates the full PAN.
     */
    String getCardNumber();

    /**
     * Indicates the PAN with parts masked by the * character.
     */
    String getMaskedCardNumber();

    /**
     * Indicates the card's numeric country code.
     */
    String getCountryCodeNumeric();

    /**
     * Indicates the issuer (scheme) of the card.
     * For example, MasterCard, Visa, or Maestro.
     */
    PaymentDetailsScheme getScheme();

    /**
     * Indicates the card holder's name printed on the card.
     * Depending on the type of card, this may be empty.
     */
    String getCardHolderName();

    /**
     * Indicates the fingerprint of this card.
     * This is typically used to detect that the same card has been used across multiple transactions without having to use the PAN.
     */
    String getFingerprint();

    /**
     * Indicates the card's expiry month.
     */
    int getExpiryMonth();

    /**
     * Indicates the card's expiry year.
     */
    int getExpiryYear();

    /**
     * Indicates the track1 data.
     * This is always null for chip &amp; pin cards.
     */
    String getTrack1();

    /**
     * Indicates the track2 data.
     * This is always null for chip &amp; pin cards.
     */
    String getTrack2();

    /**
     * Indicates the track3 data.
     * This is always null for chip &amp; pin cards.
     */
    String getTrack3();
}
