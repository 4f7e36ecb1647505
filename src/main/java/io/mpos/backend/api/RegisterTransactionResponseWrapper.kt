/*
 * Pairs a status with the returned Transaction; both properties have defaults, so a no-argument
 * instance exists.
 */
package io.mpos.backend.api

data class RegisterTransactionResponseWrapper(var status: String = "", var data: Transaction = Transaction())
