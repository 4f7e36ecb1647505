package io.mpos.core.common.obfuscated

import io.mpos.transactions.TransactionAction
import io.mpos.transactions.actionresponse.TransactionActionResponse
import kotlinx.coroutines.CompletableDeferred

abstract class BaseWorkflow {
    protected var processingPhase: ProcessingPhase = ProcessingPhase.CONTINUE
    /**
     * Completed at most once. Later abort calls leave it unchanged but still set the phase to
     * ABORT.
     */
    private val abortSignal = CompletableDeferred<Unit>()

    abstract fun execute()

    open fun continueWithAction(action: TransactionAction, response: TransactionActionResponse) {}

    open fun abortWorkflow() {
        processingPhase = ProcessingPhase.ABORT
        abortSignal.complete(Unit)
    }

    /**
     * Gives steps the shared abort signal so awaiting code can stop as soon as abortWorkflow is
     * called.
     */
    protected fun abortDeferred(): CompletableDeferred<Unit> {
        return abortSignal
    }
}
