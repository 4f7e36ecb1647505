/*
 * Callback that gets either a transaction or the error raised in its place.
 */
package io.mpos.core.common.obfuscated;

import io.mpos.errors.MposError;
import io.mpos.transactions.Transaction;

public interface TransactionResultListener {

  void onTransaction(Transaction transaction);

  /**
   * @param mposError -  An occurred error.
   */
  void onError(MposError mposError);
}
