package io.mpos.transactions;

/**
 * Why a transaction has its status: a code and a text describing it.
 */
public interface TransactionStatusDetails {

    TransactionStatusDetailsCodes getCode();

    String getDescription();
}
