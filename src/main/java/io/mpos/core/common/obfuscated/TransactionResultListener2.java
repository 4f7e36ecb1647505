/*
 * Receives a transaction's final outcome: the transaction on success or an MposError on failure.
 */
package io.mpos.core.common.obfuscated;

import io.mpos.errors.MposError;
import io.mpos.transactions.Transaction;

public interface TransactionResultListener2 {

  void onSuccess(Transaction transaction);

  void onFailure(MposError error);
}
