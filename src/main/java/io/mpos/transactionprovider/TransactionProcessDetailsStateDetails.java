package io.mpos.transactionprovider;

/**
 * These are finer-grained steps that refine TransactionProcessDetailsState. Several, like
 * APPROVED_PARTIALLY, have no one-to-one state, so their mapping cannot be assumed from the name
 * alone.
 */
public enum TransactionProcessDetailsStateDetails {

    INITIALIZED,
    CONNECTING_TO_ACCESSORY,
    CONNECTING_TO_ACCESSORY_CONFIGURING_COMMUNICATION_LINK,
    CONNECTING_TO_ACCESSORY_CHECKING_FOR_UPDATE,
    CONNECTING_TO_ACCESSORY_UPDATING,
    PREPARING_TRANSACTION_ASKING_FOR_TIP,
    INITIALIZING_TRANSACTION_REGISTERING,
    INITIALIZING_TRANSACTION_QUERYING,
    CONNECTING_TO_ACCESSORY_WAITING_FOR_READER,
    /**
     * The transaction is being processed
     */
    PROCESSING,
    /**
     * An action is required to move on with the transaction
     */
    PROCESSING_ACTION_REQUIRED,
    /**
     * The reader/terminal is waiting for an approval response of the processor
     */
    PROCESSING_WAITING_FOR_PROCESSOR_APPROVAL,
    /**
     * The reader/terminal is waiting for a PIN code input
     */
    PROCESSING_WAITING_FOR_PIN,
    PROCESSING_WAITING_FOR_CARD_PRESENTATION,
    PROCESSING_WAITING_FOR_ORDER_TYPE_INPUT,
    PROCESSING_WAITING_FOR_CARD_DATA_INPUT,
    PROCESSING_WAITING_FOR_ADDRESS_INPUT,
    PROCESSING_WAITING_FOR_CARD_REMOVAL,


    /**
     * PROCESSING_COMPLETED is not itself one of the terminal outcomes listed below it.
     */
    PROCESSING_COMPLETED,
    /**
     * The accessory tried to process a refund request which was not refundable.
     */
    NOT_REFUNDABLE,
    APPROVED,
    /**
     * A partial approval is reported separately from APPROVED.
     */
    APPROVED_PARTIALLY,
    /**
     * The process was declined
     */
    DECLINED,
    /**
     * This state is reached after an explicit requestAbort() action has been completed
     */
    ABORTED,
    FAILED,
    INCONCLUSIVE,
    // MiuraM010Plugin's ProcStateCrossTable maps these states by ordinal; its 26 rows list them up
    // to INCONCLUSIVE in the order above, so the three states it has no row for come last.
    PROCESSING_WAITING_FOR_VERIFICATION_RESULTS_CONFIRMATION,
    PROCESSING_WAITING_FOR_SCAN,
    ACCEPTED,
}
