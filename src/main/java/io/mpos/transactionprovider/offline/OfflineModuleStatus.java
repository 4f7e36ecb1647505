package io.mpos.transactionprovider.offline;

/**
 * Whether the offline module is switched on.
 */
public enum OfflineModuleStatus {
    DISABLED,
    ENABLED
}
