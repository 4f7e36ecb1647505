/*
 * Defines the closed set of signals passed to WorkflowGraph.transitionTo and used as keys in each
 * state's operator map. The error and signal groups are real subtypes of their parent, so checks
 * such as is ErrorTransition match their members.
 */
package io.mpos.core.common.obfuscated

sealed class WorkflowTransition {
    /**
     * WorkflowGraphImpl sends this signal to a sub-graph on entering it.
     */
    object IdleTransition : WorkflowTransition()

    sealed class ErrorTransition : WorkflowTransition() {
        object ExpiredErrorTransition : ErrorTransition()
        object TimeoutErrorTransition : ErrorTransition()
        object ReversalErrorTransition : ErrorTransition()
        object FailureErrorTransition : ErrorTransition()
        object DeclineErrorTransition : ErrorTransition()
    }

    sealed class SignalTransition : WorkflowTransition() {
        object ResumeTransition : SignalTransition()
        object PauseTransition : SignalTransition()
        object ReadyTransition : SignalTransition()
        object RetryTransition : SignalTransition()
        object CancelTransition : SignalTransition()
        object TimeoutTransition : SignalTransition()
        object ConfirmTransition : SignalTransition()
        object RejectTransition : SignalTransition()
        object ApproveTransition : SignalTransition()
    }
}
