/*
 * Maps the internal payment processing state to the public TransactionProcessDetailsImpl, and a
 * TransactionRequest3 to a DefaultTransaction. The two internal extension functions only delegate
 * to private builders. Those builders derive a coarse state and a finer detail from the
 * TransactionStatus2 subtype, using two when expressions that must be kept in step. The two
 * mappings agree on most subtypes. For a voided status, both report ABORTED for the same six abort
 * reasons and FAILED for any other reason.
 */
package io.mpos.core.common.obfuscated

import io.mpos.core.common.obfuscated.payment.State as ProcessingState
import io.mpos.shared.transactions.DefaultTransaction
import io.mpos.transactionprovider.TransactionProcessDetailsState
import io.mpos.transactionprovider.TransactionProcessDetailsStateDetails
import io.mpos.transactions.Currency
import io.mpos.transactions.TransactionStatusDetailsCodes
import io.mpos.transactions.TransactionType
import java.math.BigDecimal

internal fun ProcessingState.toTransactionProcess(): TransactionProcessDetailsImpl {
    return buildTransactionProcess(this)
}

internal fun TransactionRequest3.toDefaultTransaction(): DefaultTransaction {
    return buildDefaultTransaction(this)
}

/**
 * Authorized, captured, declined, failed, reversed and refunded all collapse to PROCESSING, so
 * only initial, pending, approved and voided get a state of their own. The when is a returned
 * expression with no else, so a new TransactionStatus2 subtype will not compile until it is mapped
 * here.
 */
private fun ProcessingState.TransactionStatus2.toProcessDetailsState(): TransactionProcessDetailsState {
    return when (this) {
        is ProcessingState.TransactionStatus2.AuthorizedStatus,
        is ProcessingState.TransactionStatus2.CapturedStatus,
        is ProcessingState.TransactionStatus2.DeclinedStatus,
        is ProcessingState.TransactionStatus2.FailedStatus,
        is ProcessingState.TransactionStatus2.ReversedStatus,
        is ProcessingState.TransactionStatus2.RefundedStatus -> TransactionProcessDetailsState.PROCESSING
        is ProcessingState.TransactionStatus2.InitialStatus -> TransactionProcessDetailsState.INITIALIZING_TRANSACTION
        is ProcessingState.TransactionStatus2.PendingStatus -> TransactionProcessDetailsState.CONNECTING_TO_ACCESSORY
        is ProcessingState.TransactionStatus2.ApprovedStatus -> TransactionProcessDetailsState.APPROVED
        is ProcessingState.TransactionStatus2.VoidedStatus -> {
            // The reason is taken into a local val so the nested when matches one stable value.
            // Merchant or shopper aborts and the two timeouts give ABORTED, and every other reason
            // gives FAILED.
            val reason = this.reason
            when (reason) {
                TransactionStatusDetailsCodes.ABORTED_MERCHANT_ABORTED,
                TransactionStatusDetailsCodes.ABORTED_PIN_ENTRY_TIMED_OUT,
                TransactionStatusDetailsCodes.ABORTED_PRESENT_CARD_TIMED_OUT,
                TransactionStatusDetailsCodes.ABORTED_MERCHANT_MANUALLY_REVERTED,
                TransactionStatusDetailsCodes.ABORTED_SHOPPER_REMOVED_CARD,
                TransactionStatusDetailsCodes.ABORTED_SHOPPER_ABORTED -> TransactionProcessDetailsState.ABORTED

                else -> TransactionProcessDetailsState.FAILED
            }
        }
    }
}

/**
 * Only the state, the detail and isAbortable come from the processing state. The remaining slots
 * are always an empty array, null and the shared disabled contactless information.
 */
private fun buildTransactionProcess(
    processingState: ProcessingState
): TransactionProcessDetailsImpl {
    return TransactionProcessDetailsImpl(
        processingState.transactionStatus.toProcessDetailsState(),
        processingState.transactionStatus.toProcessDetailsStateDetails(),
        emptyArray(),
        null,
        DisabledContactlessInformation,
        processingState.isAbortable
    )
}

/**
 * The amount string is parsed by the BigDecimal constructor, so "12.50" becomes 12.50 and a
 * non-numeric amount throws NumberFormatException. The currency text must name a Currency constant
 * for valueOf to resolve it. The type is always CHARGE, and id and subject are not read here.
 */
private fun buildDefaultTransaction(transaction: TransactionRequest3): DefaultTransaction {
    return DefaultTransaction(
        BigDecimal(transaction.amount),
        Currency.valueOf(transaction.currency),
        TransactionType.CHARGE
    )
}

/**
 * The detail differs from the coarse state in two places. AuthorizedStatus reports INITIALIZED
 * while its state is PROCESSING, and InitialStatus reports the registering sub-step.
 */
private fun ProcessingState.TransactionStatus2.toProcessDetailsStateDetails(): TransactionProcessDetailsStateDetails {
    return when (this) {
        is ProcessingState.TransactionStatus2.AuthorizedStatus -> TransactionProcessDetailsStateDetails.INITIALIZED
        is ProcessingState.TransactionStatus2.CapturedStatus,
        is ProcessingState.TransactionStatus2.DeclinedStatus,
        is ProcessingState.TransactionStatus2.FailedStatus,
        is ProcessingState.TransactionStatus2.ReversedStatus,
        is ProcessingState.TransactionStatus2.RefundedStatus -> TransactionProcessDetailsStateDetails.PROCESSING
        is ProcessingState.TransactionStatus2.InitialStatus -> TransactionProcessDetailsStateDetails.INITIALIZING_TRANSACTION_REGISTERING
        is ProcessingState.TransactionStatus2.PendingStatus -> TransactionProcessDetailsStateDetails.CONNECTING_TO_ACCESSORY
        is ProcessingState.TransactionStatus2.ApprovedStatus -> TransactionProcessDetailsStateDetails.APPROVED
        is ProcessingState.TransactionStatus2.VoidedStatus -> {
            // These are the same six reasons as in the state mapping, so a voided status comes out
            // as ABORTED in both mappings or as FAILED in both.
            val reason = this.reason
            when (reason) {
                TransactionStatusDetailsCodes.ABORTED_MERCHANT_ABORTED,
                TransactionStatusDetailsCodes.ABORTED_PIN_ENTRY_TIMED_OUT,
                TransactionStatusDetailsCodes.ABORTED_PRESENT_CARD_TIMED_OUT,
                TransactionStatusDetailsCodes.ABORTED_MERCHANT_MANUALLY_REVERTED,
                TransactionStatusDetailsCodes.ABORTED_SHOPPER_REMOVED_CARD,
                TransactionStatusDetailsCodes.ABORTED_SHOPPER_ABORTED -> TransactionProcessDetailsStateDetails.ABORTED

                else -> TransactionProcessDetailsStateDetails.FAILED
            }
        }
    }
}
