/*
 * Callback for a single transaction outcome; failure also returns the transaction with its error.
 */
package io.mpos.core.common.obfuscated;

import io.mpos.errors.MposError;
import io.mpos.transactions.Transaction;

public interface TransactionListener2 {
    void success(Transaction transaction);

    void failure(Transaction transaction, MposError error);
}
