/*
 * Accepts void requests for a transaction identifier, tagged with one of four reasons and the
 * provider options to use.
 */
package io.mpos.shared.processors.payworks

import io.mpos.provider.ProviderOptions

interface VoidQueue {

    fun voidTx(transactionId: String, voidReason: VoidReason, providerOptions: ProviderOptions)

    enum class VoidReason {
        INCONCLUSIVE_STATUS,
        ERROR_STATUS,
        LOGOUT,
        MERCHANT_ABORTED
    }

}
