/*
 * Callback that receives either the voided transaction or the error of a force void.
 */
package io.mpos.shared.network.services

import io.mpos.errors.MposError
import io.mpos.transactions.Transaction

interface ForceVoidTransactionSuccessFailureListener {
    fun onFailure(error: MposError)
    fun onSuccess(t: Transaction)
}
