/*
 * Defines the closed set of states a workflow graph can be in, which serve as keys in the
 * builder's and the graph's maps. The objects compare by identity, while VoidedState is a data
 * class, so two instances with equal reasons count as the same state key.
 */
package io.mpos.core.common.obfuscated

import io.mpos.transactions.TransactionStatusDetailsCodes

/**
 * The nested objects extend WorkflowState directly, not ProgressState or OutcomeState, so "is
 * ProgressState" or "is OutcomeState" checks never match them.
 */
sealed class WorkflowState {
    sealed class ProgressState : WorkflowState() {
        object SigningState : WorkflowState()
        object VerifyingState : WorkflowState()
        object ProcessingState : WorkflowState()
        object AuthorizingState : WorkflowState()
        object CapturingState : WorkflowState()
        object ReversingState : WorkflowState()
        object SettlingState : WorkflowState()
        object CancelingState : WorkflowState()
        object CompletingState : WorkflowState()
        object RefundingState : WorkflowState()
    }

    /**
     * This is WorkflowBuilder's default initial state.
     */
    object StartState : WorkflowState()
    object EndState : WorkflowState()

    sealed class OutcomeState : WorkflowState() {
        object CompletedState : WorkflowState()
        object CanceledState : WorkflowState()
        object FailedState : WorkflowState()

        data class VoidedState(val reason: TransactionStatusDetailsCodes) : WorkflowState()
    }
}
