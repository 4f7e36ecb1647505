/*
 * Pairs a VoidTransaction with a reason. Neither has a default, so callers must supply both.
 */
package io.mpos.backend.api

data class VoidTransactionRequest(val transaction: VoidTransaction,
                                  val reason: String)
