package io.mpos.core.common.obfuscated;

import io.mpos.errors.MposError;
import io.mpos.transactions.Transaction;

/**
 * Gets either the resulting transaction or an error.
 */
public interface TransactionResultListener {
    void success(final Transaction transaction);

    void failure(final MposError mposError);
}
