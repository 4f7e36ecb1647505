/*
 * Pairs a status string with VoidTransactionResponse data. Both var properties have defaults, so
 * it can be built with no arguments.
 */
package io.mpos.backend.api

data class VoidTransactionResponseWrapper(var status: String = "", var data: VoidTransactionResponse = VoidTransactionResponse())
