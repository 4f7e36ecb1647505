/*
 * Runs the execute step of a payment. It marks the transaction as awaiting execution, shows an
 * authorizing or processing prompt on the accessory, then sends the transaction for execution and
 * turns the returned transaction's status into a CommandResult that tells the workflow what to do
 * next. A failed execute first goes to the optional lookup-based recovery before it becomes a
 * failure result. The server's answer is merged into the DefaultTransaction that the step was
 * built with, so later steps see the updated status, payment details and receipt data.
 */
package io.mpos.core.common.obfuscated

import io.mpos.accessories.payment.PaymentAccessoryFeatures
import io.mpos.core.common.obfuscated.PaymentOperationAwaiter.awaitPrompt
import io.mpos.errors.ErrorType
import io.mpos.errors.MposError
import io.mpos.logger.logError
import io.mpos.paymentdetails.PaymentDetailsScheme
import io.mpos.shared.CommonResult
import io.mpos.shared.helper.Profiler
import io.mpos.shared.localization.LocalizationPrompt
import io.mpos.shared.paymentdetails.DefaultPaymentDetails
import io.mpos.shared.paymentdetails.PaymentDetailsIccWrapper
import io.mpos.shared.provider.ProcessingOptions
import io.mpos.shared.transactions.DefaultDccDetails
import io.mpos.shared.transactions.DefaultTransaction
import io.mpos.shared.transactions.TransactionFlags
import io.mpos.transactions.Transaction
import io.mpos.transactions.TransactionMode
import io.mpos.transactions.TransactionState
import io.mpos.transactions.TransactionStatus
import io.mpos.transactions.TransactionStatusDetailsCodes

import java.util.EnumSet

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers

/**
 * The default Unconfined scope starts the work on the caller's thread and runs it there until the
 * first suspension.
 */
internal class ExecuteTransactionWorkflow @JvmOverloads constructor(
    transaction: DefaultTransaction,
    workflow: AbstractPaymentWorkflow,
    private val recovery: TransactionLookup?,
    listener: FragmentCallbacks?,
    private val paymentTextDisplayerHelper: PaymentAccessoryDisplay,
    profiler: Profiler,
    scope: CoroutineScope = CoroutineScope(Dispatchers.Unconfined),
) : TransactionWorkflowStep(transaction, workflow, listener, profiler, scope) {

    companion object

    /**
     * This is the context passed to awaitFirst in execute. It carries the step name, the profiler
     * category, the transaction, the listener and the abort signal for this step.
     */
    private val executionTask = WorkflowFragmentContext(
        "execute transaction",
        scope,
        Profiler.Category.TRANSACTION_PROCESSING_EXECUTE,
        transaction,
        listener,
        abortDeferred(),
        profiler
    )

    override fun execute() {
        // The steps run in a fixed order: state change, then prompt, then execute. If the prompt
        // fails, the lambda returns that error and the transaction is never sent.
        awaitFirst(executionTask) {
            transaction.propagateStateChange(TransactionState.AWAITING_EXECUTION)

            val prompted = showAuthorizingPrompt()
            if (prompted is CommonResult.Error) {
                return@awaitFirst prompted
            }

            // An Error from execute goes through recoverAfterError. A Success here can therefore
            // be a transaction that recovery produced rather than the direct execute answer.
            val result = executeTransactionAwait(transactionProcessor, transaction as Transaction, locale)
                .let { maybeErrResult ->
                    when (maybeErrResult) {
                        is CommonResult.Success ->
                            maybeErrResult
                        is CommonResult.Error ->
                            recoverAfterError(maybeErrResult.error)
                    }
                }

            // This when is the lambda's last expression, so its CommandResult is what awaitFirst
            // receives.
            when (result) {
                is CommonResult.Success -> processAuthorizationResult(transaction, result.value)
                is CommonResult.Error -> createErrorResult(result.error)
            }
        }
    }

    private suspend fun recoverAfterError(error: MposError): CommonResult<Transaction, MposError> {
        // without recovery, or when recovery fails, the original error is reported
        recovery ?: return CommonResult.Error(error)

        // Recovery looks the transaction up using the original error. It is timed under its own
        // profiler category, so recovery time is kept apart from execute time.
        val recoveredResult = recoverFailedExecute(
            transaction,
            profiler,
            Profiler.Category.TRANSACTION_PROCESSING_EXECUTE_RECOVERY,
            locale,
            recovery,
            error
        )
        return when (recoveredResult) {
            is CommonResult.Success -> {
                recoveredResult
            }
            is CommonResult.Error -> {
                // The recovery's own error is not passed on. Only the original execute error
                // reaches the caller.
                recoveredResult.error
                CommonResult.Error(error)
            }
        }
    }

    /**
     * Merges the server transaction into the local one, applies ARPC receipt data, then picks the
     * result from the merged status. For example, PENDING gives RetryResult, DECLINED gives
     * CompletedResult and APPROVED gives CancelledResult. INITIALIZED and ERROR need their status
     * details code to decide, and every other status counts as an invalid server response.
     */
    private fun processAuthorizationResult(
        transaction: DefaultTransaction,
        transactionResult: Transaction
    ): CommonResult<CommandResult, CommandResult> {
        // The supported schemes are read before mergeWithTransaction. That way the pre-merge value
        // is what replaceTransactionWithSchemes uses to rebuild the DCC details.
        val supportedDccSchemes = (transaction.dccDetails as DefaultDccDetails).supportedSchemes

        // store new transaction in existing transaction
        transaction.mergeWithTransaction(transactionResult)

        val paymentDetailsFromServer = transaction.paymentDetails as DefaultPaymentDetails
        val paymentDetailsIccWrapper = PaymentDetailsIccWrapper(paymentDetailsFromServer)
        IccDataHelper.applyIccDataToReceipt(paymentDetailsIccWrapper.dataArpc, transaction)

        return when (transaction.status) {
            TransactionStatus.ACCEPTED -> {
                // ACCEPTED counts as a valid outcome only for offline transactions. In any other
                // mode it is reported as an invalid server state.
                if (transaction.mode == TransactionMode.OFFLINE) {
                    CommonResult.Success(CommandResult.CancelledResult)
                } else {
                    invalidStateError(transaction)
                }
            }
            TransactionStatus.APPROVED -> {
                CommonResult.Success(CommandResult.CancelledResult)
            }
            TransactionStatus.PENDING -> {
                CommonResult.Success(CommandResult.RetryResult)
            }
            TransactionStatus.DECLINED -> {
                CommonResult.Success(CommandResult.CompletedResult)
            }
            TransactionStatus.INITIALIZED -> {
                replaceTransactionWithSchemes(transaction, supportedDccSchemes)
            }
            TransactionStatus.ERROR -> {
                resolveTransactionError(transaction)
            }
            else -> {
                invalidStateError(transaction)
            }
        }
    }

    /**
     * Works on an INITIALIZED status from three cases. A PIN-request code on an accessory with SCA
     * online PIN support gives RequestOnlinePinResult. The same code without that support, or a
     * replaced-transaction code, gives ReplacedResult. Any other code is treated as a server
     * error.
     */
    private fun replaceTransactionWithSchemes(transaction: DefaultTransaction, supportedDccSchemes: EnumSet<PaymentDetailsScheme>): CommonResult<CommandResult, CommandResult> {
        val statusCode = transaction.statusDetails.code
        if (TransactionStatusDetailsCodes.INITIALIZED_TRANSACTION_REQUEST_PIN == statusCode && supportsOnlinePin(transaction) ) {
            val commandResult = CommandResult.RequestOnlinePinResult(transaction)
            return CommonResult.Success(commandResult)
        } else if (statusCode.isTransactionReplaced() || isPinRequestPending(transaction)) {
            // For a replacement, the DCC details are rebuilt from the saved schemes and the
            // previous transaction takes over the accessory. The transaction is then flagged as a
            // REPLACEMENT generation before it is returned with its predecessor.
            transaction.dccDetails = DefaultDccDetails.fromSupportedSchemes(supportedDccSchemes)
            transaction.previousTransaction.accessory = transaction.accessory
            transaction.transactionGeneration = TransactionFlags.TransactionGeneration.REPLACEMENT

            val commandResult = CommandResult.ReplacedResult(transaction, transaction.previousTransaction)
            return CommonResult.Success(commandResult)
        } else {
            // transaction was not replaced and is perhaps valid. But we expect status (and code) to be [INITIALIZED_TRANSACTION_REPLACED, INITIALIZED_TRANSACTION_REQUEST_PIN];
            logError("ExecuteTransactionPaymentWorkflowFragment", "Transaction status is INITIALIZED after /payment. High chance backend returned 500 Internal Error.")
            return CommandResult.factory.failedWithInfo(
                ErrorType.SERVER_ERROR,
                "Transaction status is INITIALIZED after /payment. High chance backend returned 500 Internal Error."
            )
        }
    }

    /**
     * The checks run in order: processor connection codes first, then the AVS code, then a generic
     * server error. Only the connection case yields an unable-to-go-online result, while the other
     * two are plain failures.
     */
    private fun resolveTransactionError(transaction: DefaultTransaction): CommonResult<CommandResult, CommandResult> {
        return if (isConnectionError(transaction)) {
            CommandResult.factory.unableToGoOnline(
                ErrorType.SERVER_GATEWAY_UNAVAILABLE,
                "Processing gateway was not able to contact the issuer for online authorization"
            )
        } else if (isAvsError()) {
            CommandResult.factory.failedWithInfo(
                ErrorType.TRANSACTION_DECLINED,
                "The transaction was declined because of AVS error"
            )
        } else {
            CommandResult.factory.failedWithInfo(
                ErrorType.SERVER_ERROR,
                "server returned with a transaction handling error while executing the transaction"
            )
        }
    }

    /**
     * Two flags choose one of four prompts. For example, quick-chip behaviour with the card
     * present and no prompt override gives REMOVE_CARD_WITH_PROCESSING. With the override set, the
     * same case gives AUTHORIZING_TRANSACTION_REMOVE_CARD.
     */
    private suspend fun showAuthorizingPrompt(): CommonResult<Unit, CommandResult> {
        val prompt = if (hasQuickChipBehavior() && transaction.accessory.isCardPresent) {
            if (overridesPrompts()) {
                LocalizationPrompt.AUTHORIZING_TRANSACTION_REMOVE_CARD
            } else {
                LocalizationPrompt.REMOVE_CARD_WITH_PROCESSING
            }
        } else {
            if (overridesPrompts()) {
                LocalizationPrompt.AUTHORIZING_TRANSACTION
            } else {
                LocalizationPrompt.PROCESSING_TRANSACTION
            }
        }

        // A prompt error is wrapped in a FailureResult so that execute can return it directly as
        // the step's result.
        return awaitPrompt(paymentTextDisplayerHelper, prompt, transaction)
            .let { maybeErr ->
                when (maybeErr) {
                    is CommonResult.Success -> maybeErr
                    is CommonResult.Error -> CommonResult.Error(CommandResult.FailureResult(maybeErr.error))
                }
            }
    }

    /**
     * This is true for the PIN-request code when the accessory lacks online PIN support. That case
     * is exactly the one the first branch of replaceTransactionWithSchemes rejects, so it falls
     * through to the replacement path.
     */
    private fun isPinRequestPending(transaction: DefaultTransaction) =
        TransactionStatusDetailsCodes.INITIALIZED_TRANSACTION_REQUEST_PIN == transaction.statusDetails.code &&
                !supportsOnlinePin(transaction)

    /**
     * The check is read from the processing options' accessory behaviours in the workflow
     * configuration.
     */
    private fun overridesPrompts() =
        configuration.processingOptionsContainer.accessoryBehaviors
            .contains(ProcessingOptions.Behavior.OVERRIDE_DEFAULT_TERMINAL_PROMPTS)

    /**
     * This reads the step's own transaction rather than taking a parameter. That is the same
     * object processAuthorizationResult merged into.
     */
    private fun isAvsError() =
        TransactionStatusDetailsCodes.ERROR_AVS_UNAVAILABLE == transaction.statusDetails.code

    private fun supportsOnlinePin(transaction: DefaultTransaction): Boolean =
        transaction.accessory.paymentAccessoryFeatures.contains(PaymentAccessoryFeatures.SCA_ONLINE_PIN_SUPPORT)

    /**
     * Either of the two processor connection codes counts as a connection error.
     */
    private fun isConnectionError(transaction: Transaction) =
        TransactionStatusDetailsCodes.ERROR_PROCESSOR_CONNECTION_ERROR == transaction.statusDetails.code ||
                TransactionStatusDetailsCodes.ERROR_PROCESSOR_CONNECTION_NO_RESPONSE == transaction.statusDetails.code

    /**
     * This is used only for errors from the execute call itself, after any recovery has failed.
     * ErrorClassifier decides whether the workflow sees an unable-to-go-online result or a plain
     * failure.
     */
    private fun createErrorResult(error: MposError) =
        if (ErrorClassifier.isUnableToGoOnline(error)) {
            CommandResult.factory.unableToGoOnlineWith(error)
        } else {
            CommandResult.factory.failedWith(error)
        }

    /**
     * The message includes the merged status, so the log shows which unexpected state the server
     * returned.
     */
    private fun invalidStateError(transaction: DefaultTransaction) =
        CommandResult.factory.failedWithInfo(
            ErrorType.SERVER_INVALID_RESPONSE,
            "server incorrectly returned state ${transaction.status} during execute"
        )

}
