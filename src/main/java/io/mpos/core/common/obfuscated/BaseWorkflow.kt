package io.mpos.core.common.obfuscated

import io.mpos.transactions.TransactionAction
import io.mpos.transactions.actionresponse.TransactionActionResponse
import kotlinx.coroutines.CompletableDeferred

abstract class BaseWorkflow {
    @JvmField
    protected var phase: ProcessingPhase = ProcessingPhase.CONTINUE
    /**
     * Completed at most once. Later abort calls leave it unchanged but still set the phase to
     * ABORT.
     */
    private val abortSignal = CompletableDeferred<Unit>()

    open fun execute() {}

    /**
     * Runs the fragment; fragments that need more than execute override this.
     */
    open fun start() {
        execute()
    }

    open fun continueWithAction(action: TransactionAction, response: TransactionActionResponse) {
        handleActionResponse(action, response)
    }

    /**
     * Receives the integrator's answer to an action this fragment requested.
     */
    open fun handleActionResponse(action: TransactionAction, response: TransactionActionResponse) {}

    open fun abortWorkflow() {
        phase = ProcessingPhase.ABORT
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
