/*
 * An abstract base for the steps of a payment workflow. It holds the transaction, workflow,
 * listener, profiler and coroutine scope, and reads the processor, configuration and locale from
 * the workflow on each access. processTransaction runs a void for the transaction and turns its
 * outcome into a command result, and it runs a caller's follow-up block only for some outcomes.
 * The notify helpers and showIdleScreen do nothing once the phase is ABORT.
 */
package io.mpos.core.common.obfuscated

import io.mpos.errors.ErrorType
import io.mpos.errors.MposError
import io.mpos.shared.CommonResult
import io.mpos.shared.helper.Profiler
import io.mpos.shared.processors.TransactionProcessor
import io.mpos.shared.provider.ProcessingOptions
import io.mpos.shared.provider.configuration.Configuration
import io.mpos.shared.transactions.DefaultTransaction
import java.util.Locale
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers

internal abstract class TransactionWorkflowStep @JvmOverloads constructor(
    @JvmField protected var transaction: DefaultTransaction,
    protected val workflow: AbstractPaymentWorkflow,
    @JvmField protected var listener: FragmentCallbacks?,
    val profiler: Profiler,
    private val scope: CoroutineScope = CoroutineScope(Dispatchers.Unconfined)
) : BaseWorkflow() {

    /**
     * This getter reads the workflow on every access, so it always reflects the workflow's current
     * processor rather than a cached copy.
     */
    protected val transactionProcessor: TransactionProcessor get() = workflow.transactionProcessor

    protected val configuration: Configuration get() = workflow.configuration

    protected val locale: Locale get() = workflow.locale

    protected suspend fun processTransaction(
        paymentStep: TransactionLookup?,
        category: Profiler.Category,
        block: suspend () -> Unit
    ): CommonResult<CommandResult, CommandResult> {
        // A new runner is built for each call, using the transaction and locale current at that
        // moment.
        val voidRunner = VoidTransactionRunner(
            transactionProcessor = transactionProcessor,
            transaction = transaction,
            locale = locale,
            profiler = profiler,
            paymentStep = paymentStep,
            category = category
        )
        // Maps the void outcome into a command result: a void that went through (pending) counts as
        // success with a skipped command, a transaction the gateway approved instead (completed) is
        // reported as an approval, and a failure goes through the error factory.
        val commandResult: CommonResult<CommandResult, CommandResult> = when (val result = voidRunner.run()) {
            is VoidResult.Pending -> CommonResult.Success(CommandResult.SkippedResult)
            is VoidResult.Completed -> CommonResult.Error(CommandResult.CancelledResult)
            is VoidResult.Failed -> {
                val error = result.error
                // The factory builds the failure result from the void's error.
                CommandResult.factory.failedWith(error)
            }
        }
        // This is true only for the Completed branch, because that branch alone produces
        // CancelledResult.
        val cancelled =
            (commandResult as? CommonResult.Error)?.error == CommandResult.CancelledResult
        // let runs on a nullable value. For a Success the error is null, null is not a
        // FailureResult, and so the result is false.
        val reversalScheduled = (commandResult as? CommonResult.Error)?.error.let { error ->
            error is CommandResult.FailureResult
                    && error.error?.errorType == ErrorType.TRANSACTION_REVERSAL_SCHEDULED
        }
        // The follow-up block only runs on success, cancellation or a scheduled reversal
        if (commandResult is CommonResult.Success || cancelled || reversalScheduled) {
            // A plain failure skips the block. Either way the same commandResult is returned, and
            // the block's work does not change it.
            block()
        }
        return commandResult
    }

    protected open fun notifyFailure(error: MposError) {
        // Failures that arrive after an abort are dropped rather than reported.
        if (phase != ProcessingPhase.ABORT) {
            listener?.onFailed(error)
        }
    }

    protected fun hasQuickChipBehavior(): Boolean {
        // True only if QUICK_CHIP is among the accessory behaviors in the processing options.
        return configuration.processingOptionsContainer.accessoryBehaviors.contains(ProcessingOptions.Behavior.QUICK_CHIP)
    }

    protected open fun notifyCompleted() {
        if (phase == ProcessingPhase.ABORT) return
        listener?.onCancelled()
    }

    protected fun notifyFinished() {
        if (phase == ProcessingPhase.ABORT) return
        listener?.onTimeout()
    }

    protected fun showIdleScreen() {
        if (phase == ProcessingPhase.ABORT) return
        // Without an accessory there is nothing to display.
        val accessory = transaction.accessory ?: return
        // With a card present, only the timer flag is set to true. Without a card, the flag is set
        // to false and the idle screen is also requested after its timeout.
        if (accessory.isCardPresent) {
            accessory.showIdleScreenTimerAfterCardRemoval(true)
        } else {
            accessory.showIdleScreenTimerAfterCardRemoval(false)
            accessory.displayModule.displayIdleScreenAfterTimeout()
        }
    }

    companion object

}
