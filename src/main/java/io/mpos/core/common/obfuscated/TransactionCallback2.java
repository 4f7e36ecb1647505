/*
 * Callback told a new transaction's identifier, either alone or together with a result listener.
 */
package io.mpos.core.common.obfuscated;

public interface TransactionCallback2 {

  void onCreatedWith(String transactionIdentifier, TransactionResultListener2 resultListener);

  void onCreated(String transactionIdentifier);
}
