/*
 * Wraps one mutable Transaction, which defaults to a new Transaction() when none is given.
 */
package io.mpos.backend.api

data class VoidTransactionResponse(var transaction: Transaction = Transaction())
