package io.mpos.accessories.components.interaction.moto

/**
 * A type defining the behaviour that the @MotoComponent should follow
 * when asking for CVV and AVS values, most used for optional MOTO input.
 */
interface MotoStrategy {

    /**
     * Get how the user should be able to provide a CVV value for a MOTO input.
     */
    fun getCvvInputBehaviour(motoType: MotoType, pan: String): MotoInputBehaviour

    /**
     * Get how the user should be able to provide a AVS value for a MOTO input.
     */
    fun getAvsInputBehaviour(pan: String): MotoInputBehaviour

}
