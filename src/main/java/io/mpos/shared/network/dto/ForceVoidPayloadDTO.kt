/*
 * Request body for a force void, carrying the transaction status as its reason.
 */
package io.mpos.shared.network.dto

import io.mpos.transactions.TransactionStatusDetailsCodes

data class ForceVoidPayloadDTO(
   val reason: TransactionStatusDetailsCodes
)
