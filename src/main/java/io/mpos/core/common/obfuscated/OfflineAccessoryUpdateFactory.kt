/*
 * Dagger assisted factory: the caller supplies the accessory, and Dagger injects the other
 * dependencies.
 */
package io.mpos.core.common.obfuscated

import dagger.assisted.AssistedFactory

import io.mpos.shared.accessories.payment.AbstractPaymentAccessory

@AssistedFactory
interface OfflineAccessoryUpdateFactory {
    fun create(abstractPaymentAccessory: AbstractPaymentAccessory): OfflineAccessoryUpdateCheck
}
