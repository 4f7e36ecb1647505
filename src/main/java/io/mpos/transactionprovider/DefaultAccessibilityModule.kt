/*
 * Implements the accessibility module by forwarding every call to one RnibTextToSpeechManager, and
 * adds two entry points outside the interface through which PIN pad and transaction state changes
 * reach that manager.
 */
package io.mpos.transactionprovider

import io.mpos.paymentdetails.PinInformationStatus
import io.mpos.transactionprovider.AccessibilityModule.EnableAccessibilityModeResult
import io.mpos.transactionprovider.accessibility.RnibTextToSpeechManager
import io.mpos.transactions.Transaction

internal open class DefaultAccessibilityModule(
        private val rnibTextToSpeechManager: RnibTextToSpeechManager) : AccessibilityModule {

    override fun disableAccessibilityMode() {
        rnibTextToSpeechManager.disableTextToSpeech()
    }

    /**
     * Passes true, so a successful enable records the mode as on in the state holder.
     */
    override fun enableAccessibilityModeForCurrentTransaction(): EnableAccessibilityModeResult {
        return rnibTextToSpeechManager.enableTextToSpeech(true)
    }

    override val isAccessibilityModeAvailable: Boolean
        get() {
            return rnibTextToSpeechManager.isTextToSpeechAvailable()
        }

    override val isEnabled: Boolean
        get() {
            return rnibTextToSpeechManager.isEnabled()
        }

    /**
     * The digit count lets the PIN pad handler tell digit entry apart from a cleared pad.
     */
    fun pinStateChanged(newState: PinInformationStatus, numberOfPinDigits: Int) {
        rnibTextToSpeechManager.pinStateChanged(newState, numberOfPinDigits)
    }

    override fun setIsEnabledListener(listener: (Boolean) -> Unit) {
        rnibTextToSpeechManager.setIsEnabledListener(listener)
    }

    fun transactionStateChanged(transaction: Transaction) {
        rnibTextToSpeechManager.transactionStateChanged(transaction)
    }
}
