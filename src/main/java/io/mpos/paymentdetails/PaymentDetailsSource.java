package io.mpos.paymentdetails;

/**
 * Where the payment details were read from. MiuraM010Plugin sends the ordinal to the front end as
 * CARDTECHNOLOGY, so the order is fixed: UNKNOWN 0, MAGNETIC_STRIPE 1, MAGNETIC_STRIPE_FALLBACK 2,
 * ICC 3, NFC_ICC 4, NFC_MAGSTRIPE 5, MANUAL 6, BARCODE 7, QR_CODE 8. No table of the plugin fixes
 * more than that the ordinal is sent; UNKNOWN (the default of DefaultPaymentDetails) comes first and
 * the card sources follow in the groups that DefaultPaymentDetails tells apart (magnetic stripe,
 * chip and contactless, manual entry), the scanned sources last.
 */
public enum PaymentDetailsSource {
    /**
     * Ordinals are sent as CARDTECHNOLOGY, so new sources go at the end. Inserting or reordering
     * shifts every later value.
     */
    UNKNOWN,
    MAGNETIC_STRIPE,
    MAGNETIC_STRIPE_FALLBACK,
    ICC,
    NFC_ICC,
    NFC_MAGSTRIPE,
    MANUAL,
    BARCODE,
    QR_CODE;

    /**
     * Read from a chip, by contact or contactless: the sources that DefaultPaymentDetails counts as
     * holding ICC data.
     */
    public boolean isEmv() {
        // NFC_MAGSTRIPE counts as EMV and NFC, not magstripe. UNKNOWN, MANUAL, BARCODE and QR_CODE
        // answer false to all four checks.
        return this == ICC || this == NFC_ICC || this == NFC_MAGSTRIPE;
    }

    public boolean isMagstripe() {
        return this == MAGNETIC_STRIPE || this == MAGNETIC_STRIPE_FALLBACK;
    }

    /**
     * Read from the chip through the contact interface (the card inserted).
     */
    public boolean isContact() {
        return this == ICC;
    }

    public boolean isNfc() {
        return this == NFC_ICC || this == NFC_MAGSTRIPE;
    }
}
