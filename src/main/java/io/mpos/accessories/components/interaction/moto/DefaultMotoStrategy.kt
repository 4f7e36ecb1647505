/*
 * Requires both CVV and AVS input for every MOTO type and card number, ignoring the arguments it
 * receives.
 */
package io.mpos.accessories.components.interaction.moto

object DefaultMotoStrategy : MotoStrategy {
    override fun getCvvInputBehaviour(motoType: MotoType, pan: String): MotoInputBehaviour {
        return MotoInputBehaviour.MANDATORY
    }

    override fun getAvsInputBehaviour(pan: String): MotoInputBehaviour {
        return MotoInputBehaviour.MANDATORY
    }
}
