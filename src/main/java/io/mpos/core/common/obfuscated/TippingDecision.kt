/*
 * Result of a tipping step: either continue, carrying the tipping component and the transaction
 * parameters to use, or cancel.
 */
package io.mpos.core.common.obfuscated

import io.mpos.accessories.components.input.TippingAccessoryComponent
import io.mpos.transactions.parameters.DefaultTransactionParameters

sealed class TippingDecision {
    data class ContinueWithTipping(
        val tippingAccessoryComponent: TippingAccessoryComponent,
        val defaultTransactionParameters: DefaultTransactionParameters
    ) : TippingDecision()
    object Cancel : TippingDecision()
}
