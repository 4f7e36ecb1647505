/*
 * Runs one card transaction over a single State: each action updates the state and may send a
 * request to one of the two gateways. StartTransaction resets the state and asks the client
 * gateway to set up. The accessory's Connected event leads to a registration request to the
 * terminal gateway, PerformOnlineAuthorization to an execute request and Approved to a finalize
 * request. Status updates move transactionStatus on, and a finalized or voided transaction ends in
 * complete, which unregisters at the client gateway. A disconnect, a removed accessory or a
 * removed card leads to abort, whose effect depends on how far the transaction got.
 */
package io.mpos.core.common.obfuscated

import io.mpos.core.common.obfuscated.PaymentDetails2.PaymentSource
import io.mpos.core.common.obfuscated.TransactionAccessoryRequest.Request2.StartTransaction
import io.mpos.core.common.obfuscated.payment.State
import io.mpos.core.common.obfuscated.payment.State.ConnectionState
import io.mpos.core.common.obfuscated.payment.State.TransactionStatus2.ApprovedStatus
import io.mpos.core.common.obfuscated.payment.State.TransactionStatus2.AuthorizedStatus
import io.mpos.core.common.obfuscated.payment.State.TransactionStatus2.CapturedStatus
import io.mpos.core.common.obfuscated.payment.State.TransactionStatus2.InitialStatus
import io.mpos.core.common.obfuscated.payment.State.TransactionStatus2.PendingStatus
import io.mpos.core.common.obfuscated.payment.State.TransactionStatus2.VoidedStatus
import io.mpos.feature.BaseFeature
import io.mpos.feature.currentState
import io.mpos.shared.accessories.modules.AbstractCardProcessingModule.ActiveInterface
import io.mpos.transactions.TransactionStatusDetailsCodes
import io.mpos.utils.exhaustive
import kotlinx.coroutines.CoroutineScope
import java.util.UUID

/**
 * The new payment feature: one transaction at a time, from StartTransaction through registration,
 * online authorisation and finalisation at the backend (terminalGateway), or a void, driven by the
 * events of the accessory (clientGateway). Each StartTransaction begins from a fresh State, and with
 * it a fresh default card workflow.
 */
internal class PaymentFeature(
    coroutinesScope: CoroutineScope,
    private val terminalGateway: TerminalGateway,
    private val clientGateway: TerminalGateway2
) : BaseFeature<State, TransactionAccessoryRequest>(
    State(),
    coroutinesScope,
    listOf(terminalGateway, clientGateway),
    "PaymentFeature"
) {

    /**
     * Routes each action by its type: start requests, transaction status updates and accessory
     * events.
     */
    override suspend fun handleAction(action: TransactionAccessoryRequest) {
        when (action) {
            is StartTransaction -> start(action)
            is TransactionStatus2 -> onTransactionStatus(action)
            is AccessoryEvent -> onAccessoryEvent(action)
        }.exhaustive
    }

    /**
     * The transaction id is a client-side id until the backend registers the transaction.
     */
    private suspend fun start(action: StartTransaction) {
        // The state is built anew rather than copied, so every field not named here takes its
        // State default. The random UUID lasts only until TransactionRegistered brings the
        // backend's id.
        updateState {
            State(
                terminalConnectionState = ConnectionState.CONNECTING,
                transactionId = UUID.randomUUID().toString(),
                transactionParameters = action.transactionParameters,
                providerMode = action.providerMode,
                merchantId = action.merchantId
            )
        }
        // Sent after the state is set, so a later Connected event finds transactionParameters set,
        // which register requires.
        clientGateway.sendRequest(StartSetupOperation)
    }

    private suspend fun onTransactionStatus(status: TransactionStatus2) {
        when (status) {
            is TransactionStatus2.TransactionRegistered -> updateState {
                // From here on the execute, finalize and void requests carry the backend's id.
                // With AuthorizedStatus set, an abort asks the backend to void instead of voiding
                // at once.
                copy(transactionId = status.transactionId, transactionStatus = AuthorizedStatus)
            }
            is TransactionStatus2.TransactionExecuting -> updateState { copy(transactionStatus = CapturedStatus) }
            is TransactionStatus2.TransactionFinalized -> complete(InitialStatus)
            is TransactionStatus2.TransactionVoiding -> updateState { copy(isAbortable = false) }
            is TransactionStatus2.TransactionVoided -> complete(VoidedStatus(status.reason))
            is TransactionStatus2.TransactionRegistering,
            is TransactionStatus2.TransactionExecuted,
            is TransactionStatus2.TransactionFinalizing -> {
            }
        }.exhaustive
    }

    /**
     * state is read once, before any update in this call. The execute and finalize requests take
     * their ids from it, and the card-type update in the same branch does not touch those ids.
     */
    private suspend fun onAccessoryEvent(event: AccessoryEvent) {
        val state = currentState
        when (event) {
            is AccessoryEvent.Connected -> {
                // register gets the state that updateState returns, with the new accessoryId and
                // ApprovedStatus; the snapshot read above still holds the old values.
                register(updateState {
                    copy(accessoryId = event.accessoryId, terminalConnectionState = ConnectionState.CONNECTED,
                        transactionStatus = ApprovedStatus)
                })
            }
            is AccessoryEvent.Disconnected, is AccessoryEvent.AccessoryRemovedEvent -> {
                updateState { copy(terminalConnectionState = ConnectionState.DISCONNECTED) }
                // abort reads the state afresh and sees DISCONNECTED. Whether it ends the
                // transaction at once, asks the backend to void or does nothing depends on
                // transactionStatus.
                abort(TransactionStatusDetailsCodes.ERROR_TERMINAL_ERROR)
            }
            is AccessoryEvent.CardEvent.IccCardDetected -> updateState { copy(cardTypeDetected = ActiveInterface.ICC) }
            is AccessoryEvent.CardEvent.MagstripeCardDetected -> updateState { copy(cardTypeDetected = ActiveInterface.MAGSTRIPE) }
            is AccessoryEvent.CardEvent.IccCardInvalid -> updateState { copy(inFallback = true) }
            is AccessoryEvent.CardEvent.CardRemoved -> abort(TransactionStatusDetailsCodes.ABORTED_SHOPPER_REMOVED_CARD)
            is AccessoryEvent.CardEvent.PerformOnlineAuthorization -> {
                updateState {
                    // An NFC_ICC source is recorded as NFC, and any other source as ICC.
                    copy(cardTypeDetected = if (event.transactionSource == PaymentSource.NFC_ICC) ActiveInterface.NFC else ActiveInterface.ICC)
                }
                terminalGateway.sendRequest(
                    TransactionRequest2.ExecuteTransaction(state.merchantId, state.providerMode, state.accessoryId, state.transactionId)
                )
            }
            is AccessoryEvent.CardEvent.Approved -> terminalGateway.sendRequest(
                TransactionRequest2.FinalizeTransaction2(state.merchantId, state.providerMode, state.accessoryId, state.transactionId)
            )
            else -> {
                // Texts shown, idle and the gateway's own bookkeeping events change nothing here.
            }
        }
    }

    /**
     * requireNotNull throws IllegalArgumentException when no transactionParameters are set, for
     * example on a Connected event with no StartTransaction before it. The amount goes as plain
     * text, so 1E+1 is sent as 10, and a null subject goes as an empty text.
     */
    private fun register(state: State) {
        val parameters = requireNotNull(state.transactionParameters)
        terminalGateway.sendRequest(
            TransactionRequest2.RegisterTransaction2(
                state.merchantId,
                state.providerMode,
                state.accessoryId,
                state.transactionId,
                parameters.amount.toPlainString(),
                parameters.isAutoCapture,
                parameters.currency.name,
                parameters.subject ?: ""
            )
        )
    }

    /**
     * Before registration nothing exists at the backend, so the transaction ends voided at once;
     * after it the backend transaction is voided first. A finished transaction stays as it is.
     */
    private suspend fun abort(reason: TransactionStatusDetailsCodes) {
        val state = currentState
        // ApprovedStatus is what the Connected event sets before registration. Any status not
        // named here, such as AuthorizedStatus or CapturedStatus, leads to a void request, and the
        // transaction is completed only when TransactionVoided arrives.
        when (state.transactionStatus) {
            PendingStatus, ApprovedStatus -> complete(VoidedStatus(reason))
            // InitialStatus is the status a finalized transaction is completed with, so an abort
            // after finalization does nothing.
            InitialStatus, is VoidedStatus -> {
            }
            else -> terminalGateway.sendRequest(
                TransactionRequest2.VoidTransaction2(state.merchantId, state.providerMode, state.accessoryId, state.transactionId, reason)
            )
        }
    }

    /**
     * The status and isAbortable are set before the unregister request goes out; both finalization
     * and a void end here.
     */
    private suspend fun complete(status: State.TransactionStatus2) {
        updateState { copy(transactionStatus = status, isAbortable = false) }
        clientGateway.sendRequest(UnregisterOperation)
    }
}
