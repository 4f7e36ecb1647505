/*
 * Presents a MockInteractionComponent as a MotoComponent so that MOTO interactions can run against
 * it. Busy state, abort, confirmation, number entry and card data requests are forwarded unchanged
 * to the wrapped component. The order type and review steps never reach it; they answer their
 * listener at once on the calling thread.
 */
package io.mpos.core.common.obfuscated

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

internal class MotoComponentWrapper(
    private val interactionComponent: MockInteractionComponent
) : MotoComponent {

    override val type: AccessoryComponentType = AccessoryComponentType.MOTO


    /**
     * Read on each access, so it reflects the wrapped component's current state rather than a
     * value captured at construction.
     */
    override val isBusy: Boolean get() {
        return interactionComponent.isBusy
    }

    override fun abort() {
        return interactionComponent.abort()
    }

    override fun askForConfirmation(
        parameters: AskForConfirmationInteractionParameters,
        listener: AskForConfirmationListener
    ) {
        interactionComponent.askForConfirmation(parameters, listener)
    }

    override fun askForNumber(
        parameters: AskForNumberInteractionParameters,
        listener: AskForNumberListener
    ) {
        interactionComponent.askForNumber(parameters, listener)
    }

    override fun askForCardDataWithParameters(
        parameters: AskForCardDataParameters,
        listener: AskForCardDataListener
    ) {
        interactionComponent.askForCardDataWithParameters(parameters, listener)
    }

    override fun askForOrderType(
        listener: AskForOrderTypeListener
    ) {
        // Reports success with no order type (null) and shows no prompt.
        listener.success(null)
    }

    override fun askForReview(
        cardData: CardData,
        postalCode: String?,
        houseNumber: String?,
        listener: AskForConfirmationListener
    ) {
        // Always confirms with OK; the card data, postal code and house number are not inspected.
        listener.success(ConfirmationKey.OK)
    }
}
