package io.mpos.accessories.components.interaction.moto

/**
 * Defines how the user should be able to provide an additional input for a MOTO input.
 */
enum class MotoInputBehaviour {
    /**
     * The mPOS accessory should prompt the user to provide the input, but allow them to skip it.
     */
    OPTIONAL,
    /**
     * The mPOS accessory should ensure that the user cannot continue the MOTO flow without providing
     * the input.
     */
    MANDATORY,
    /**
     * The mPOS accessory should skip the step.
     */
    DISABLED
}
