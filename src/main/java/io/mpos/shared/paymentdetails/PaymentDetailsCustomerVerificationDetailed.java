/*
 * Splits customer verification into finer cases, maps each one to a coarser
 * PaymentDetailsCustomerVerification value, and answers whether a case used a PIN, an offline PIN
 * or a signature. Several fine cases share a coarse value, so the coarse value alone cannot tell
 * them apart.
 */
package io.mpos.shared.paymentdetails;

import io.mpos.paymentdetails.PaymentDetailsCustomerVerification;

public enum PaymentDetailsCustomerVerificationDetailed {
    UNKNOWN(PaymentDetailsCustomerVerification.UNKNOWN),
    NONE(PaymentDetailsCustomerVerification.NONE),
    SIGNATURE(PaymentDetailsCustomerVerification.SIGNATURE),
    /**
     * Plaintext offline PIN, enciphered offline PIN and online PIN all map to the same coarse PIN
     * value, and the two offline-PIN-with-signature cases share PIN_AND_SIGNATURE.
     */
    PIN_OFFLINE_PLAINTEXT(PaymentDetailsCustomerVerification.PIN),
    PIN_OFFLINE_PLAINTEXT_AND_SIGNATURE(PaymentDetailsCustomerVerification.PIN_AND_SIGNATURE),
    PIN_OFFLINE_ENCIPHERED(PaymentDetailsCustomerVerification.PIN),
    PIN_OFFLINE_ENCIPHERED_AND_SIGNATURE(PaymentDetailsCustomerVerification.PIN_AND_SIGNATURE),
    PIN_ONLINE(PaymentDetailsCustomerVerification.PIN),
    CUSTOMER_DEVICE(PaymentDetailsCustomerVerification.CUSTOMER_DEVICE);

    private PaymentDetailsCustomerVerification customerVerification;

    PaymentDetailsCustomerVerificationDetailed(PaymentDetailsCustomerVerification customerVerification) {
        this.customerVerification = customerVerification;
    }

    public PaymentDetailsCustomerVerification getCustomerVerification() {
        return customerVerification;
    }

    /**
     * This is true only for the four offline PIN cases, so PIN_ONLINE returns false here even
     * though isPin returns true for it.
     */
    public boolean isOfflinePin() {
        boolean result = false;
        switch (this) {
            case PIN_OFFLINE_PLAINTEXT:
            case PIN_OFFLINE_PLAINTEXT_AND_SIGNATURE:
            case PIN_OFFLINE_ENCIPHERED:
            case PIN_OFFLINE_ENCIPHERED_AND_SIGNATURE:
                result = true;
                break;
        }
        return result;
    }

    public boolean isPin() {
        boolean result = false;
        switch (this) {
            case PIN_ONLINE:
            case PIN_OFFLINE_PLAINTEXT:
            case PIN_OFFLINE_PLAINTEXT_AND_SIGNATURE:
            case PIN_OFFLINE_ENCIPHERED:
            case PIN_OFFLINE_ENCIPHERED_AND_SIGNATURE:
                result = true;
                break;
        }
        return result;
    }

    /**
     * For example, PIN_OFFLINE_ENCIPHERED_AND_SIGNATURE is true for all three checks, while
     * UNKNOWN, NONE and CUSTOMER_DEVICE are false for all three.
     */
    public boolean requiresSignature() {
        boolean result = false;
        switch (this) {
            case SIGNATURE:
            case PIN_OFFLINE_PLAINTEXT_AND_SIGNATURE:
            case PIN_OFFLINE_ENCIPHERED_AND_SIGNATURE:
                result = true;
                break;
        }
        return result;
    }
}
