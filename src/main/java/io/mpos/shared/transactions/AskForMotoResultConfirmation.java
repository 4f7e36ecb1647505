package io.mpos.shared.transactions;

/**
 * The combined outcome of the CVV and address checks of a MOTO transaction, which the merchant is
 * asked to confirm.
 */
public enum AskForMotoResultConfirmation {
    ALL_MATCH,
    CVV_MATCH_ONLY,
    ADDRESS_MATCH_ONLY,
    /**
     * At least one check ran, but neither the CVV nor the full address matched.
     */
    NO_DATA_MATCHES,
    DATA_NOT_CHECKED
}
