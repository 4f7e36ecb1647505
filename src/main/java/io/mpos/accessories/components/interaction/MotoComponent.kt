/*
 * Contract for collecting card data, numbers, confirmations, order type and a final review on an
 * accessory. Each call returns nothing and reports its outcome through the listener passed in.
 * askForReview reuses the confirmation listener type.
 */
package io.mpos.accessories.components.interaction

import io.mpos.accessories.components.AccessoryComponent
import io.mpos.accessories.components.interaction.moto.AskForOrderTypeListener
import io.mpos.accessories.components.interaction.parameters.AskForCardDataParameters
import io.mpos.accessories.components.interaction.parameters.AskForConfirmationInteractionParameters
import io.mpos.accessories.components.interaction.parameters.AskForNumberInteractionParameters

interface MotoComponent : AccessoryComponent {
    fun askForCardDataWithParameters(
        parameters: AskForCardDataParameters,
        listener: AskForCardDataListener
    )
    fun askForNumber(
        parameters: AskForNumberInteractionParameters,
        listener: AskForNumberListener
    )
    fun askForConfirmation(
        parameters: AskForConfirmationInteractionParameters,
        listener: AskForConfirmationListener
    )
    fun askForOrderType(listener: AskForOrderTypeListener)
    /**
     * Postal code and house number may be null here.
     */
    fun askForReview(
        cardData: CardData,
        postalCode: String?,
        houseNumber: String?,
        listener: AskForConfirmationListener
    )
}
