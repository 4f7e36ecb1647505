/*
 * Lists the coarse stages of a transaction process: creation, accessory connection, preparation,
 * the input waits and processing, then the outcomes.
 */
package io.mpos.transactionprovider;

public enum TransactionProcessDetailsState {

    CREATED,
    CONNECTING_TO_ACCESSORY,
    PREPARING,

    INITIALIZING_TRANSACTION,

    WAITING_FOR_CARD_PRESENTATION,
    WAITING_FOR_ORDER_TYPE_INPUT,
    WAITING_FOR_CARD_DATA_INPUT,
    WAITING_FOR_ADDRESS_INPUT,
    WAITING_FOR_VERIFICATION_DATA_CONFIRMATION,
    WAITING_FOR_CARD_REMOVAL,

    PROCESSING,
    APPROVED,
    ACCEPTED,
    DECLINED,
    ABORTED,
    FAILED,
    NOT_REFUNDABLE,

    INCONCLUSIVE,

    WAITING_FOR_SCAN;

    /**
     * True only for the seven outcome states APPROVED through INCONCLUSIVE. Every other constant
     * returns false, including WAITING_FOR_SCAN, which is declared after INCONCLUSIVE, so any new
     * final state must be added to this switch.
     */
    public boolean isFinal() {
        switch (this) {
            case APPROVED:
            case ACCEPTED:
            case DECLINED:
            case ABORTED:
            case FAILED:
            case NOT_REFUNDABLE:
            case INCONCLUSIVE:
                return true;
            default:
                return false;
        }
    }
}
