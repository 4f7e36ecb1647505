/*
 * Dagger assisted factory that builds an AccessoryUpdateCheckWorkflow from a caller-supplied
 * operator and accessory, injecting everything else.
 */
package io.mpos.core.common.obfuscated

import dagger.assisted.AssistedFactory

import io.mpos.shared.accessories.payment.AbstractPaymentAccessory

@AssistedFactory
interface AccessoryUpdateCheckWorkflowFactory {

    fun create(
        operator: AccessoryOperations?,
        accessory: AbstractPaymentAccessory
    ): AccessoryUpdateCheckWorkflow
}
