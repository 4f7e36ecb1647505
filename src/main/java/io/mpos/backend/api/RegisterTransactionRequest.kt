/*
 * Wraps one RegisterTransaction as the transaction field of a register request.
 */
package io.mpos.backend.api

data class RegisterTransactionRequest(val transaction: RegisterTransaction)
