/*
 * Coordinates accessibility speech for a transaction. It checks the platform, the connected
 * accessory and the transaction state before switching the accessory and the state holder on, and
 * it forwards PIN pad and transaction events to their handlers. The state holder's enabled flag,
 * shared with the PIN pad handler, gates speech. The state check and the introduction both read
 * the transaction held by the transaction handler.
 */
package io.mpos.transactionprovider.accessibility

import io.mpos.accessories.AccessibilityModeFriendlyAccessory
import io.mpos.accessories.Accessory
import io.mpos.paymentdetails.PinInformationStatus
import io.mpos.shared.transactionprovider.DefaultAccessoryModule
import io.mpos.transactionprovider.AccessibilityModule.EnableAccessibilityModeResult
import io.mpos.transactions.Transaction
import io.mpos.transactions.TransactionState

internal open class RnibTextToSpeechManager(
        private val accessoryModule: DefaultAccessoryModule,
        private val stateHolder: RnibTextToSpeechStateHolder,
        private val speaker: RnibSpeaker,
        private val transactionStateUpdatesHandler: RnibTransactionStateUpdatesHandler,
        private val pinPadUpdatesHandler: RnibPinPadUpdatesHandler,
        rnibTextToSpeechDisabler: RnibTextToSpeechDisabler) {

    /**
     * Registering here lets a disabler held elsewhere switch speech off through this manager.
     */
    init {
        rnibTextToSpeechDisabler.onDisabledFunction = { disableTextToSpeech() }
    }

    private val connectedAccessory: Accessory?
        get() = accessoryModule.connectedAccessory

    /**
     * Enabling is allowed only before card processing, in IDLE or AWAITING_CARD; with no
     * transaction or no state this is false.
     */
    private val isTransactionInProperState: Boolean
        get() {
            val transaction = transactionStateUpdatesHandler.transaction
            val requiredState = setOf(
                    TransactionState.IDLE,
                    TransactionState.AWAITING_CARD)
            return transaction?.state?.let {
                requiredState.contains(it)
            } ?: false
        }

    /**
     * The accessory is always asked to switch its mode on; enabled only decides what the state
     * holder records, and the introduction is read only when a transaction exists.
     */
    private fun tryToEnableTextToSpeech(enabled: Boolean, accessory: AccessibilityModeFriendlyAccessory): EnableAccessibilityModeResult {
        val result: EnableAccessibilityModeResult
        if (accessory.setAccessibilityModeEnabled(true)) {
            stateHolder.setEnabled(enabled)
            val transaction = transactionStateUpdatesHandler.transaction
            transaction?.let {
                speaker.readIntro(transaction)
            }
            result = EnableAccessibilityModeResult.SUCCESS
        } else {
            result = EnableAccessibilityModeResult.ERROR_ACCESSORY_FAILED_TO_ENABLE
        }
        return result
    }

    /**
     * Stops speech first, then clears the flag so the handlers stay silent, then switches the mode
     * off on the accessory if it supports the mode.
     */
    fun disableTextToSpeech() {
        speaker.stopSpeaking()
        stateHolder.setEnabled(false)
        val connectedAccessory = connectedAccessory
        connectedAccessory?.let {
            if (connectedAccessory is AccessibilityModeFriendlyAccessory) {
                connectedAccessory.setAccessibilityModeEnabled(false)
            }
        }
    }

    /**
     * Checks run in a fixed order and the first failure wins. For example, no speech proxy and no
     * accessory gives ERROR_INVALID_PLATFORM, and an already enabled mode during processing gives
     * ERROR_INVALID_STATE, not ERROR_ALREADY_ENABLED.
     */
    fun enableTextToSpeech(enabled: Boolean): EnableAccessibilityModeResult {
        val connectedAccessory = connectedAccessory
        val result: EnableAccessibilityModeResult

        if (!speaker.isSpeakingAvailable()) {
            result = EnableAccessibilityModeResult.ERROR_INVALID_PLATFORM
        } else if (connectedAccessory == null) {
            result = EnableAccessibilityModeResult.ERROR_ACCESSORY_NOT_CONNECTED
        } else if (connectedAccessory !is AccessibilityModeFriendlyAccessory) {
            result = EnableAccessibilityModeResult.ERROR_INVALID_ACCESSORY
        } else {
            if (!isTransactionInProperState) {
                result = EnableAccessibilityModeResult.ERROR_INVALID_STATE
            } else if (stateHolder.getEnabled()) {
                result = EnableAccessibilityModeResult.ERROR_ALREADY_ENABLED
            } else {
                result = tryToEnableTextToSpeech(enabled, connectedAccessory)
            }
        }

        return result
    }

    fun isEnabled(): Boolean {
        return stateHolder.getEnabled()
    }

    /**
     * Needs both a speech proxy and an accessory that reports support; a null accessory fails the
     * type check.
     */
    fun isTextToSpeechAvailable(): Boolean {
        val speakingAvailable = speaker.isSpeakingAvailable()
        val connectedAccessory = connectedAccessory
        val accessibilityModeSupported = connectedAccessory is AccessibilityModeFriendlyAccessory
                && connectedAccessory.isAccessibilityModeSupported()

        return speakingAvailable && accessibilityModeSupported
    }

    fun pinStateChanged(newState: PinInformationStatus, numberOfPinDigits: Int) {
        pinPadUpdatesHandler.pinStateChanged(newState, numberOfPinDigits)
    }

    fun setIsEnabledListener(listener: (Boolean) -> Unit) {
        stateHolder.setIsEnabledListener(listener)
    }

    fun transactionStateChanged(transaction: Transaction) {
        transactionStateUpdatesHandler.transactionStateChanged(transaction)
    }
}
