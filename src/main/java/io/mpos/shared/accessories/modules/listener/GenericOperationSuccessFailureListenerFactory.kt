package io.mpos.shared.accessories.modules.listener

import io.mpos.errors.MposError

/**
 * Combines separate success and failure listeners into one listener; each callback passes its
 * operator and data or error straight to the matching listener, unchanged. Kotlin and Java
 * callers both call it on the factory by name.
 */
object GenericOperationSuccessFailureListenerFactory {

    @JvmStatic
    fun <O, D> genericOperationSuccessFailureListener(
        onSuccess: GenericOperationSuccessListener<O, D>,
        onFailure: GenericOperationFailureListener<O>) : GenericOperationSuccessFailureListener<O, D> {
        return object : GenericOperationSuccessFailureListener<O, D> {
            override fun onOperationSuccess(operator: O, data: D) {
                onSuccess.onOperationSuccess(operator, data)
            }

            override fun onOperationFailure(operator: O, error: MposError) {
                onFailure.onOperationFailure(operator, error)
            }
        }
    }
}
