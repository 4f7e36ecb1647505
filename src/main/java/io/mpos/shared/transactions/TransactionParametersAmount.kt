package io.mpos.shared.transactions

import io.mpos.transactions.parameters.TransactionParameters

/**
 * The amount and currency of the parameters, in the call forms that the tipping code uses.
 */
fun getTransactionAmount(transactionParameters: TransactionParameters): TransactionAmount =
    transactionParameters.transactionAmount

/**
 * Without this name, the extension would compile to the same Java signature as the top-level
 * function and clash.
 */
@JvmName("transactionAmountOf")
fun TransactionParameters.getTransactionAmount(): TransactionAmount = transactionAmount
