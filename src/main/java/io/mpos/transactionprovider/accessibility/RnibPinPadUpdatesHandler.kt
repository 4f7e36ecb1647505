/*
 * Turns PIN pad events into speech while accessibility mode is enabled, tracking which of three
 * attempts is in progress. STARTED resets to the first attempt and reads the pad description. Each
 * wrong PIN advances the attempt, and UPDATED events decide whether speech is cut off. STARTED
 * must come first, because pinState is lateinit.
 */
package io.mpos.transactionprovider.accessibility

import io.mpos.paymentdetails.PinInformationStatus

internal open class RnibPinPadUpdatesHandler(
        private val speaker: RnibSpeaker,
        private val stateHolder: RnibTextToSpeechStateHolder) {

    private enum class PinEntry {
        FIRST, SECOND, LAST
    }

    private lateinit var pinState: PinEntry
    private var clearPinPadEventSkipped = false

    private fun interruptIntroductionSpeech(numberOfPinDigits: Int) {
        if (numberOfPinDigits > 0) {
            speaker.stopSpeaking()
        } else if (!isThisClearPinpadEvent()) {
            speaker.stopSpeaking()
        }
    }

    /**
     * On the second or last attempt, the first empty update is taken as the pad clearing after a
     * wrong PIN, and the re-read description keeps playing. Later empty updates stop speech until
     * a wrong PIN clears the flag again.
     */
    private fun isThisClearPinpadEvent(): Boolean {
        val result: Boolean
        when (pinState) {
            PinEntry.FIRST -> result = false
            PinEntry.SECOND -> {
                result = !clearPinPadEventSkipped
            }
            PinEntry.LAST -> {
                result = !clearPinPadEventSkipped
            }
        }
        if (result) {
            clearPinPadEventSkipped = true
        }
        return result
    }

    private fun onPinEntryStarted() {
        speaker.readPinPadDescription(true)
        pinState = PinEntry.FIRST
        clearPinPadEventSkipped = false
    }

    /**
     * On the last attempt only the final-try message is spoken; otherwise the incorrect message
     * plays and the description is queued behind it.
     */
    private fun readPinIsIncorrect() {
        when (pinState) {
            PinEntry.FIRST -> {
                pinState = PinEntry.SECOND
            }
            PinEntry.SECOND -> {
                pinState = PinEntry.LAST
                clearPinPadEventSkipped = false
            }
            PinEntry.LAST -> {
                clearPinPadEventSkipped = false
                speaker.readPinIncorrectOnLastTry()
                return
            }
        }
        speaker.readPinIncorrect()
        speaker.readPinPadDescription(false)
    }

    fun pinStateChanged(newState: PinInformationStatus, numberOfPinDigits: Int) {
        if (!stateHolder.getEnabled()) {
            return
        }

        when (newState) {
            PinInformationStatus.STARTED -> onPinEntryStarted()
            PinInformationStatus.INCORRECT, PinInformationStatus.LAST_TRY -> readPinIsIncorrect()
            PinInformationStatus.COMPLETED -> speaker.readPinAccepted()
            PinInformationStatus.UPDATED -> interruptIntroductionSpeech(numberOfPinDigits)
            else -> {
            }
        }
    }
}
