package io.mpos.transactions;

/**
 * Why dynamic currency conversion was or was not applied; each constant belongs to the DccStatus that starts its name.
 */
public enum DccStatusDetails {
    APPLIED,
    NOT_APPLIED,
    NOT_APPLIED_BY_SHOPPER,
    NOT_APPLIED_SAME_CURRENCY,
    NOT_AVAILABLE,
    /**
     * Despite its name, this maps to DccStatus NOT_AVAILABLE, see DccStatus.fromStatusDetails.
     */
    ERROR_DCC_QUERY_CLIENT
}
