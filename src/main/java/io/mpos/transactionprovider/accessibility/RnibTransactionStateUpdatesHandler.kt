/*
 * Turns transaction progress updates into spoken feedback for the shopper. Each update passes
 * through transactionStateChanged, which drops a repeat of the last state and status pair and
 * records the new pair. It then speaks only if the state holder reports text to speech as enabled.
 * While the shopper is still entering input, any ongoing read-out is stopped; a card removal
 * prompt is read aloud; on ENDED, text to speech is disabled first and then the outcome is read.
 */
package io.mpos.transactionprovider.accessibility

import io.mpos.transactions.Transaction
import io.mpos.transactions.TransactionState
import io.mpos.transactions.TransactionStatus
import io.mpos.transactions.TransactionStatusDetailsCodes

internal open class RnibTransactionStateUpdatesHandler(
    private val speaker: RnibSpeaker,
    private val rnibTextToSpeechDisabler: RnibTextToSpeechDisabler,
    private val stateHolder: RnibTextToSpeechStateHolder
) {
    /**
     * Holds the last recorded state, which together with transactionStatus is used to detect
     * repeated updates. Both start as null, so a first update with a non-null state or status
     * counts as a change.
     */
    private var transactionState: TransactionState? = null
    private var transactionStatus: TransactionStatus? = null

    /**
     * Holds the latest transaction that passed the repeat check. It is stored before the enabled
     * check, so it keeps updating even while speech is off.
     */
    var transaction: Transaction? = null

    /**
     * A change in either field counts as new. For example, ENDED with APPROVED after ENDED with
     * DECLINED is not treated as a repeat.
     */
    private fun isTransactionStateTheSame(transaction: Transaction): Boolean {
        return this.transactionStatus == transaction.status && this.transactionState == transaction.state
    }

    /**
     * Only the shopper-aborted detail code is read as a cancellation. Any other abort code is read
     * as a failure, the same as ERROR.
     */
    private fun onTransactionAborted(transaction: Transaction) {
        if (transaction.statusDetails.code == TransactionStatusDetailsCodes.ABORTED_SHOPPER_ABORTED) {
            speaker.readTransactionCanceled()
        } else {
            speaker.readTransactionFailed()
        }
    }

    open fun transactionStateChanged(transaction: Transaction) {
        // A repeat returns before anything is stored or spoken, so the stored transaction and pair
        // stay as they were.
        if (isTransactionStateTheSame(transaction)) {
            val message = "Transaction State Duplicate: ${transaction.state} - ${transaction.status}"
            return
        }
        val message = "Transaction State Changed: ${transaction.state} - ${transaction.status}"

        this.transaction = transaction
        this.transactionState = transaction.state
        this.transactionStatus = transaction.status

        // The state is recorded before this check, so updates that arrive while speech is off
        // still count for later repeat detection.
        if (!stateHolder.getEnabled()) {
            return
        }

        when (transaction.state) {
            // While the shopper is still in the flow, any ongoing read out is stopped.
            TransactionState.AWAITING_EXECUTION,
            TransactionState.AWAITING_CARD_IDENTIFICATION,
            TransactionState.AWAITING_CARD_DATA_INPUT,
            TransactionState.AWAITING_ADDRESS_INPUT,
            TransactionState.AWAITING_APPLICATION_SELECTION,
            TransactionState.AWAITING_CREDIT_DEBIT_SELECTION,
            TransactionState.AWAITING_SIGNATURE,
            TransactionState.AWAITING_IDENTIFICATION,
            TransactionState.AWAITING_DCC_SELECTION -> {
                speaker.stopSpeaking()
            }


            TransactionState.AWAITING_CARD_REMOVAL -> {
                speaker.readRemoveCard()
            }
            TransactionState.ENDED -> {
                // The transaction is over: turn the text to speech off and read out the result.
                rnibTextToSpeechDisabler.disable()
                // Statuses not listed here produce no read-out, even though text to speech has
                // already been disabled just above.
                when (transaction.status) {
                    TransactionStatus.ACCEPTED -> speaker.readTransactionAccepted()

                    TransactionStatus.APPROVED -> speaker.readTransactionApproved()

                    TransactionStatus.DECLINED -> speaker.readTransactionDecline()

                    TransactionStatus.ERROR -> speaker.readTransactionFailed()

                    TransactionStatus.ABORTED -> onTransactionAborted(transaction)
                    else -> {
                    }
                }
            }
            else -> {
            }
        }
    }

    companion object {
        const val TAG = "RnibTransactionStateUpdatesHandler"
    }
}
