package io.mpos.transactionprovider;

/**
 * The state of a card read process.
 */
public enum CardProcessDetailsState {
    /**
     * COMPLETED, ABORTED and FAILED are the ends of a read.
     */
    CREATED,
    CONNECTING_TO_ACCESSORY,
    WAITING_FOR_CARD_PRESENTATION,
    COMPLETED,
    ABORTED,
    FAILED
}
