package io.mpos.transactions;

/**
 * An action that the implementer needs to display if the transaction has state {@link TransactionState#AWAITING_AMOUNT_CONFIRMATION}.
 *
 */
public enum TransactionAction {
    /**
     * NONE is the first constant and means no action has to be displayed.
     */
    NONE,
    CUSTOMER_SIGNATURE,
    CUSTOMER_IDENTIFICATION,
    APPLICATION_SELECTION,
    CREDIT_DEBIT_SELECTION,
    DCC_SELECTION,
    ACCOUNT_SELECTION
}
