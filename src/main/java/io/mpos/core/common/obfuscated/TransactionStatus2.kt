/*
 * Lists transaction states as a sealed set of data classes, pairing an in-progress and a done
 * state for register, execute, finalize and void. The registering states carry client transaction
 * ids, and the rest carry accessory and transaction ids.
 */
package io.mpos.core.common.obfuscated

import io.mpos.transactions.TransactionStatusDetailsCodes

/**
 * Every status is also a TransactionAccessoryRequest, so it can be passed wherever that type is
 * expected.
 */
sealed class TransactionStatus2 : TransactionAccessoryRequest() {
    data class TransactionRegistering(val clientTransactionId: String) : TransactionStatus2()
    data class TransactionRegistered(val clientTransactionId: String, val transactionId: String): TransactionStatus2()
    data class TransactionExecuting(val accessoryId: String, val transactionId: String): TransactionStatus2()
    data class TransactionExecuted(val accessoryId: String, val transactionId: String): TransactionStatus2()
    data class TransactionFinalizing(val accessoryId: String, val transactionId: String): TransactionStatus2()
    data class TransactionFinalized(val accessoryId: String, val transactionId: String): TransactionStatus2()
    data class TransactionVoiding(val accessoryId: String, val transactionId: String): TransactionStatus2()
    /**
     * Only the voided state records why, in reason.
     */
    data class TransactionVoided(val accessoryId: String, val transactionId: String, val reason: TransactionStatusDetailsCodes): TransactionStatus2()
}
