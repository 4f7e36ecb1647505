/*
 * Receives the final outcome: an error on failure or the transaction on success.
 */
package io.mpos.core.common.obfuscated;

import io.mpos.errors.MposError;
import io.mpos.transactions.Transaction;

public interface TransactionOutcomeListener {
    void failure(final MposError mposError);

    void success(final Transaction transaction);
}
