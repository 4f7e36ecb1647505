package io.mpos.transactionprovider;

/**
 * The detailed state of a card read process. MiuraM010Plugin sends the ordinal to the front end as
 * PROCESSSTATE and reads it back by ordinal (CardProcessDetailsStateDetails.values()[status]), so
 * the order is fixed: INITIALIZED 0, CONNECTING_TO_ACCESSORY 1,
 * CONNECTING_TO_ACCESSORY_CHECKING_FOR_UPDATE 2, CONNECTING_TO_ACCESSORY_UPDATING 3,
 * WAITING_FOR_CARD_PRESENTATION 4, COMPLETED 5, ABORTED 6, FAILED 7: the order in which a read
 * passes them, as in TransactionProcessDetailsStateDetails and the plugin's eOldProc table, which
 * also start with INITIALIZED 0 and CONNECTING_TO_ACCESSORY 1 and end with ABORTED and FAILED.
 */
public enum CardProcessDetailsStateDetails {
    INITIALIZED,
    CONNECTING_TO_ACCESSORY,
    CONNECTING_TO_ACCESSORY_CHECKING_FOR_UPDATE,
    CONNECTING_TO_ACCESSORY_UPDATING,
    WAITING_FOR_CARD_PRESENTATION,
    COMPLETED,
    ABORTED,
    FAILED,
    /**
     * Declared after FAILED, so it takes ordinal 8 and leaves ordinals 0 to 7 unchanged. Inserting
     * a value earlier would shift every later ordinal.
     */
    CONNECTING_TO_ACCESSORY_WAITING_FOR_READER
}
