package io.mpos.core.common.obfuscated

/**
 * Runs the accessory operations of the new payment feature. Results are not returned: the
 * implementation publishes them as AccessoryEvents.
 */
internal interface AccessoryGateway {
    /**
     * The outcome arrives as an AccessoryEvent, never as a return value.
     */
    suspend fun execute(operation: AccessoryOperation)
}
