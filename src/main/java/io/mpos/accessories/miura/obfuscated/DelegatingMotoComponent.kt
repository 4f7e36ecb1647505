/*
 * Acts as the MOTO component for a Miura accessory by passing confirmation, card-data and number
 * prompts, abort and the busy flag to the wrapped MiuraInteractionComponent. The order-type and
 * review steps never reach the accessory: they answer their listeners at once, so callers get a
 * null order type and an OK review without any user input. No state is kept here beyond the
 * wrapped component, so busy and abort reflect whatever that component is doing.
 */
package io.mpos.accessories.miura.obfuscated

import io.mpos.accessories.components.AccessoryComponentType
import io.mpos.accessories.components.interaction.AskForCardDataListener
import io.mpos.accessories.components.interaction.AskForConfirmationListener
import io.mpos.accessories.components.interaction.AskForNumberListener
import io.mpos.accessories.components.interaction.CardData
import io.mpos.accessories.components.interaction.ConfirmationKey
import io.mpos.accessories.components.interaction.MotoComponent
import io.mpos.accessories.components.interaction.moto.AskForOrderTypeListener
import io.mpos.accessories.components.interaction.parameters.AskForCardDataParameters
import io.mpos.accessories.components.interaction.parameters.AskForConfirmationInteractionParameters
import io.mpos.accessories.components.interaction.parameters.AskForNumberInteractionParameters

internal class DelegatingMotoComponent(private val interactionComponent: MiuraInteractionComponent) : MotoComponent {

    /**
     * Reports success synchronously with a null type, so listeners must treat null as no chosen
     * order type.
     */
    override fun askForOrderType(listener: AskForOrderTypeListener) {
        listener.success(null)
    }

    override fun askForReview(
        cardData: CardData,
        pan: String?,
        expiryDate: String?,
        listener: AskForConfirmationListener
    ) {
        // Every argument is ignored and the review is confirmed with OK immediately.
        listener.success(ConfirmationKey.OK)
    }

    override val type: AccessoryComponentType get() {
        return AccessoryComponentType.MOTO
    }

    override val isBusy: Boolean get() {
        return interactionComponent.isBusy
    }

    override fun abort() {
        interactionComponent.abort()
    }

    override fun askForConfirmation(
        parameters: AskForConfirmationInteractionParameters,
        listener: AskForConfirmationListener
    ) {
        interactionComponent.askForConfirmation(parameters, listener)
    }

    override fun askForCardDataWithParameters(
        parameters: AskForCardDataParameters,
        listener: AskForCardDataListener
    ) {
        interactionComponent.askForCardDataWithParameters(parameters, listener)
    }

    override fun askForNumber(
        parameters: AskForNumberInteractionParameters,
        listener: AskForNumberListener
    ) {
        interactionComponent.askForNumber(parameters, listener)
    }
}
