package io.mpos.transactions;

/**
 * Whether dynamic currency conversion was applied; the coarse form of DccStatusDetails.
 */
public enum DccStatus {
    APPLIED,
    NOT_APPLIED,
    NOT_AVAILABLE;

    /**
     * Each details constant belongs to the status that starts its name; the query error counts as
     * not available.
     */
    public static DccStatus fromStatusDetails(DccStatusDetails statusDetails) {
        // A missing details value counts as not available.
        if (statusDetails == null) {
            return NOT_AVAILABLE;
        }
        switch (statusDetails) {
            case APPLIED:
                return APPLIED;
            case NOT_APPLIED:
            case NOT_APPLIED_BY_SHOPPER:
            case NOT_APPLIED_SAME_CURRENCY:
                return NOT_APPLIED;
            // NOT_AVAILABLE and ERROR_DCC_QUERY_CLIENT land here, and so would any new constant
            // left out above.
            default:
                return NOT_AVAILABLE;
        }
    }
}
