/*
 * Dagger assisted factory that builds an AuthenticationProcess from caller-supplied accessory
 * operations and a payment accessory.
 */
package io.mpos.core.common.obfuscated

import dagger.assisted.AssistedFactory
import io.mpos.shared.accessories.payment.AbstractPaymentAccessory

@AssistedFactory
internal interface PaymentWorkflowFactory {
    fun create(
        accessoryOperations: AccessoryOperations,
        accessory: AbstractPaymentAccessory,
    ): AuthenticationProcess
}
