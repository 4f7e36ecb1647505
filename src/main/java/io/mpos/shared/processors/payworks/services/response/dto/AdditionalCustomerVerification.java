package io.mpos.shared.processors.payworks.services.response.dto;

/**
 * A verification of the customer that the server asks for on top of the card's own, for example a
 * signature on the receipt.
 */
public enum AdditionalCustomerVerification {
    /**
     * The server requires nothing beyond the card's own verification.
     */
    NONE,
    SIGNATURE
}
