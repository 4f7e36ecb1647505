/*
 * Reports the result of an update; failure still hands back the transaction along with the error.
 */
package io.mpos.core.common.obfuscated;

import io.mpos.errors.MposError;
import io.mpos.transactions.Transaction;

public interface TransactionUpdateListener {
    void onSuccess(final Transaction transaction);

    void onFailure(final Transaction transaction, final MposError mposError);
}
