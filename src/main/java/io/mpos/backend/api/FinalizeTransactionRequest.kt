/*
 * Pairs a FinalizeTransaction with a reason string that defaults to empty.
 */
package io.mpos.backend.api

data class FinalizeTransactionRequest(
    val transaction: FinalizeTransaction,
    val reason: String = "",
)
