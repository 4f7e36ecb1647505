/*
 * Pairs a response status string with its payload; both default to empty values.
 */
package io.mpos.backend.api

data class ExecuteTransactionResponseWrapper(
        var status: String = "",
        var data: ExecuteTransactionResponse = ExecuteTransactionResponse()
)
