package io.mpos.accessories.components.interaction

import io.mpos.accessories.components.interaction.callbacks.SkippableReturn
import io.mpos.accessories.components.interaction.callbacks.SkippableValueReturn
import io.mpos.accessories.components.interaction.callbacks.ValueReturn
import io.mpos.accessories.components.interaction.moto.MotoType

/**
 * Provides methods for Accessories which support moto
 */
interface MotoInteraction {
    /**
     * This method let's the merchant know the user needs to enter a card PAN.
     *
     * @param onSuccess the callback for the result of input
     * */
    fun processPanInput(onSuccess: (ValueReturn<Unit>) -> Unit)

    /**
     * This method shows the confirmation of the payment / not payment
     *
     * @param confirmationTextLine1 confirmation text line 1
     * @param confirmationTextLine2 confirmation text line 2
     * @param onSuccess the callback for the result of input
     */
    fun showConfirmationScreen(
        confirmationTextLine1: String,
        confirmationTextLine2: String,
        onSuccess: (ValueReturn<Unit>) -> Unit
    )

    /**
     * This method asks the user to enter the CVV
     *
     * @param onSuccess the callback for the result of input
     */
    fun processCvvInput(onSuccess: (SkippableReturn) -> Unit)

    /**
     * This method gives you the [ScreenCoordinates] of the input field for the CVV
     *
     * @param skippable whether or not the SDK should render a 'skip cvv' button
     * @param onSuccess the callback for when the operation is completed with the [ScreenCoordinates] of your input field
     */
    fun prepareForCvvInput(skippable: Boolean, onSuccess: (ScreenCoordinates) -> Unit)

    /**
     * This method gives you the [ScreenCoordinates] of the input field for the PAN
     *
     * @param onSuccess the callback for when the operation is completed with the [ScreenCoordinates] of your input field
     */
    fun prepareForPanInput(onSuccess: (ScreenCoordinates) -> Unit)

    /**
     * This method asks the user to enter the expiry date
     *
     * @param onSuccess the callback for the result of input
     */
    fun collectExpiryDate(onSuccess: (ValueReturn<ExpiryDate>) -> Unit)

    /**
     * This method asks the user to enter the street number
     *
     * @param skippable whether or not the SDK should render a 'skip street number' button
     * @param onSuccess the callback for the result of input
     */
    fun collectStreetNumber(skippable: Boolean, onSuccess: (SkippableValueReturn<String>) -> Unit)
    /**
     * This method asks the user to enter the postal code
     *
     * @param skippable whether or not the SDK should render a 'skip postal code' button
     * @param onSuccess  the callback for the result of input
     */
    fun collectPostCode(skippable: Boolean, onSuccess: (SkippableValueReturn<String>) -> Unit)

    /**
     * This method changes the length of the PAN input field.
     * This should be done when the SDK is waiting for the card PAN from the user.
     * This will happen when a [processPanInput] call is made.
     *
     * @param length the desired length of the input field
     */
    fun panInputLengthChanged(length: Int)

    /**
     * This method changes the length of the CVV input field.
     * This should be done when the SDK is waiting for the card CVV from the user.
     * This will happen when a [processCvvInput] call is made.
     *
     * @param length the desired length of the input field
     * @param isValidLength whether the current input is a valid length
     */
    fun cvvInputLengthChanged(length: Int, isValidLength: Boolean)

    /**
     * This method asks the user to choose the order type
     *
     * @param onSuccess the callback for the result of input
     */
    fun collectOrderType(onSuccess: (ValueReturn<MotoType>) -> Unit)

    /**
     * This method shows the collected moto data for review
     *
     * @param onSuccess the callback for the result of input
     */
    fun reviewMotoData(cardData: CardData, postalCode: String, streetNumber: String, onSuccess: (ValueReturn<Unit>) -> Unit)
}
