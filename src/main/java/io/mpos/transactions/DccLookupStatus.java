package io.mpos.transactions;

/**
 * The outcome of a dynamic currency conversion lookup.
 */
public enum DccLookupStatus {
    UNKNOWN,
    SUCCESSFUL,
    NOT_SUCCESSFUL,
    SAME_CURRENCY
}
