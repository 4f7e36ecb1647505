package io.mpos.core.common.obfuscated

import io.mpos.accessories.components.interaction.tipping.TipResult

/**
 * How the tipping step ended: the customer answered the tip prompt (accepted, declined or
 * cancelled, as told by the tip result), or the step was skipped for the reason in message.
 */
internal sealed class TippingOutcome {

    data class TippingCompleted(val tipResult: TipResult) : TippingOutcome()

    /**
     * message holds the reason for skipping; a skipped step has no tip result.
     */
    data class TippingSkipped(val message: String) : TippingOutcome()
}
