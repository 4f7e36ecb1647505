/*
 * Mutable holder for a status string, empty by default, and a Transaction.
 */
package io.mpos.backend.api

data class FinalizeTransactionResponseWrapper(
    var status: String = "",
    var transaction: Transaction
)
