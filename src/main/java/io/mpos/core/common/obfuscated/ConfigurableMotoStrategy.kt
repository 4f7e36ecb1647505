/*
 * Wraps another MotoStrategy and can tighten its answers. When the base marks CVV or AVS input
 * OPTIONAL and the matching flag is set, MANDATORY is returned instead, and every other result
 * passes through unchanged.
 */
package io.mpos.core.common.obfuscated

import io.mpos.accessories.components.interaction.moto.MotoInputBehaviour
import io.mpos.accessories.components.interaction.moto.MotoStrategy
import io.mpos.accessories.components.interaction.moto.MotoType

internal class ConfigurableMotoStrategy(
    private val requireCvvIfOptional: Boolean = false,
    private val requireAvsIfOptional: Boolean = false,
    val requireScreenReview: Boolean = false,
    private val baseStrategy: MotoStrategy = SchemeMotoStrategy()
) : MotoStrategy {

    override fun getAvsInputBehaviour(pan: String): MotoInputBehaviour {
        val original = baseStrategy.getAvsInputBehaviour(pan)
        // For example, a Visa PAN with the default base gives AVS OPTIONAL, which becomes
        // MANDATORY only when requireAvsIfOptional is true. DISABLED and MANDATORY are never
        // changed.
        return if (original == MotoInputBehaviour.OPTIONAL && requireAvsIfOptional) {
            MotoInputBehaviour.MANDATORY
        } else original
    }

    override fun getCvvInputBehaviour(motoType: MotoType, pan: String): MotoInputBehaviour {
        val original = baseStrategy.getCvvInputBehaviour(motoType, pan)
        return if (original == MotoInputBehaviour.OPTIONAL && requireCvvIfOptional) {
            MotoInputBehaviour.MANDATORY
        } else original
    }
}
