/*
 * Dagger assisted factory that builds an AccessoryUpdateWorkflow from a caller-supplied operator,
 * accessory and update-check workflow, injecting the remaining dependencies.
 */
package io.mpos.core.common.obfuscated

import dagger.assisted.AssistedFactory

import io.mpos.shared.accessories.payment.AbstractPaymentAccessory

@AssistedFactory
interface AccessoryUpdateDelegateWorkflowFactory {

    fun create(
        operator: AccessoryOperations?,
        accessory: AbstractPaymentAccessory,
        updateCheckWorkflow: AccessoryUpdateCheckWorkflow
    ): AccessoryUpdateWorkflow
}
