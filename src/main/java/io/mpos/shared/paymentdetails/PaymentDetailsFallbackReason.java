package io.mpos.shared.paymentdetails;

/**
 * Why a card was read by magstripe as a fallback: the chip could not be read, or it held no
 * application that matches. The names travel as they are to and from the server.
 */
public enum PaymentDetailsFallbackReason {
    /**
     * Renaming a constant changes what is sent and what can be parsed back.
     */
    UNKNOWN,
    CARD_ERROR,
    CARD_NO_MATCHING_APPLICATION
}
