/*
 * Dagger assisted factory that creates an AccessoryInfoWorkflow for a given payment accessory,
 * injecting its other dependencies.
 */
package io.mpos.core.common.obfuscated

import dagger.assisted.AssistedFactory

import io.mpos.accessories.payment.PaymentAccessory

@AssistedFactory
interface PaymentAccessoryWorkflowFactory {
    fun create(accessory: PaymentAccessory): AccessoryInfoWorkflow
}
