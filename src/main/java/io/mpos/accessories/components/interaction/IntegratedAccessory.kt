package io.mpos.accessories.components.interaction

import io.mpos.accessories.components.interaction.tipping.TippingInteraction
import java.lang.ref.WeakReference

/**
 * Provides methods which are used by the Integrated Accessory
 */
interface IntegratedAccessory {
    /**
     * Interactions are held weakly, so the caller must keep its own reference alive.
     */
    fun setMotoInteraction(motoInteraction: WeakReference<MotoInteraction>)
    fun setTippingInteraction(tippingInteraction: WeakReference<TippingInteraction>)
}
