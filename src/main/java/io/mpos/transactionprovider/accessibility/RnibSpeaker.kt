/*
 * Maps accessibility events to localized phrases and speaks them through the platform
 * text-to-speech proxy. Immediate reads interrupt whatever is playing before speaking, while
 * enqueued reads are passed to the proxy without interrupting. When the toolkit has no proxy,
 * every read and every stop does nothing.
 */
package io.mpos.transactionprovider.accessibility

import io.mpos.core.common.obfuscated.RnibTextKey
import io.mpos.platform.PlatformToolkit
import io.mpos.transactions.Transaction

internal open class RnibSpeaker(
        private val platformToolkit: PlatformToolkit,
        private val accessibilityLocalization: AccessibilityLocalization) {

    private fun speakEnqueued(words: String) {
        platformToolkit.textToSpeechProxy?.speak(words)
    }

    /**
     * Interrupting first cuts off any phrase still being spoken, such as the introduction, before
     * the new phrase starts.
     */
    private fun speakImmediately(words: String) {
        stopSpeaking()
        speakEnqueued(words)
    }

    /**
     * The manager uses this to refuse enabling with ERROR_INVALID_PLATFORM when no proxy exists.
     */
    open fun isSpeakingAvailable(): Boolean {
        return platformToolkit.textToSpeechProxy != null
    }

    open fun readIntro(transaction: Transaction) {
        val amount = transaction.amount
        val currency = transaction.currency
        speakImmediately(accessibilityLocalization.rnibIntro(amount, currency))
    }

    open fun readPinAccepted() {
        speakImmediately(accessibilityLocalization.rnibText(RnibTextKey.PIN_ACCEPTED))
    }

    open fun readPinIncorrect() {
        speakImmediately(accessibilityLocalization.rnibText(RnibTextKey.PIN_IS_INCORRECT))
    }

    open fun readPinIncorrectOnLastTry() {
        speakImmediately(accessibilityLocalization.rnibText(RnibTextKey.PIN_IS_INCORRECT_ON_LAST_TRY))
    }

    /**
     * True on PIN entry start, to cut off the introduction; false after a wrong PIN, so the
     * description follows the incorrect message.
     */
    open fun readPinPadDescription(speakImmediately: Boolean) {
        if (speakImmediately) {
            speakImmediately(accessibilityLocalization.rnibText(RnibTextKey.PIN_PAD_DESCRIPTION))
        } else {
            speakEnqueued(accessibilityLocalization.rnibText(RnibTextKey.PIN_PAD_DESCRIPTION))
        }
    }

    /**
     * Outcome messages here are enqueued, while cancellation and failure below interrupt.
     */
    open fun readRemoveCard() {
        speakEnqueued(accessibilityLocalization.rnibText(RnibTextKey.REMOVE_CARD))
    }

    open fun readTransactionAccepted() {
        speakEnqueued(accessibilityLocalization.rnibText(RnibTextKey.TRANSACTION_ACCEPTED))
    }

    open fun readTransactionApproved() {
        speakEnqueued(accessibilityLocalization.rnibText(RnibTextKey.TRANSACTION_APPROVED))
    }

    open fun readTransactionCanceled() {
        speakImmediately(accessibilityLocalization.rnibText(RnibTextKey.PIN_ENTRY_CANCELLED))
    }

    open fun readTransactionDecline() {
        speakEnqueued(accessibilityLocalization.rnibText(RnibTextKey.TRANSACTION_DECLINED))
    }

    open fun readTransactionFailed() {
        speakImmediately(accessibilityLocalization.rnibText(RnibTextKey.TRANSACTION_FAILED))
    }

    open fun stopSpeaking() {
        platformToolkit.textToSpeechProxy?.interrupt()
    }
}
