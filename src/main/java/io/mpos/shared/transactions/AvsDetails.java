package io.mpos.shared.transactions;

/**
 * Address verification data entered with a card-not-present payment: the card holder's postcode
 * and street.
 */
public interface AvsDetails {

    /**
     * Postcode and street are checked separately, and each has its own verification result.
     */
    String getPostcode();

    String getStreet();
}
