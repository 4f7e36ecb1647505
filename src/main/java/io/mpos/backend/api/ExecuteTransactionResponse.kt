/*
 * Holds the executed transaction; the default lets an empty response be built.
 */
package io.mpos.backend.api

data class ExecuteTransactionResponse(
        var transaction: Transaction = Transaction()
)
