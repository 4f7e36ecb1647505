package pl.jaldevan.nexo.retailerapi

/**
 * Kind of reconciliation asked for.
 * value is the nexo wire string that the transformers write and match.
 */
enum class RTRReconciliationType(val value: String) {
    /**
     * The value string, with its British spelling, is written and matched as is.
     */
    SALERECONCILIATION("SaleReconciliation"),
    ACQUIRERSYNCHRONISATION("AcquirerSynchronisation"),
    ACQUIRERRECONCILIATION("AcquirerReconciliation"),
    PREVIOUSRECONCILIATION("PreviousReconciliation");
}
