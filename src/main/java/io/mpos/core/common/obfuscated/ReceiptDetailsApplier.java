/*
 * Applies receipt details taken from ICC data to a transaction.
 */
package io.mpos.core.common.obfuscated;

import io.mpos.shared.transactions.DefaultTransaction;

public interface ReceiptDetailsApplier {
    void applyReceiptDetailsFromICCData(Object[] associatedData, DefaultTransaction transaction);
}
