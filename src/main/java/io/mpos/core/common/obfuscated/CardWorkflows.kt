/*
 * Builds the card-payment workflow graphs from declarative rules. Each factory creates a
 * WorkflowBuilder and registers rules that pair a source state and a transition with either a next
 * state or a whole nested graph, then returns build(). createDefaultWorkflow is the entry point:
 * it walks a linear path and then, from RefundingState, branches into the ICC, NFC,
 * magstripe-fallback and void-by-disconnect graphs. The ICC graph in turn nests the card-removal
 * abort and void-by-disconnect graphs, so calling a factory also builds, fresh on every call, each
 * graph it nests.
 */
@file:JvmName("CardWorkflows")

package io.mpos.core.common.obfuscated

import io.mpos.core.common.obfuscated.WorkflowState.OutcomeState.CanceledState
import io.mpos.core.common.obfuscated.WorkflowState.OutcomeState.CompletedState
import io.mpos.core.common.obfuscated.WorkflowState.OutcomeState.FailedState
import io.mpos.core.common.obfuscated.WorkflowState.OutcomeState.VoidedState
import io.mpos.core.common.obfuscated.WorkflowState.ProgressState.CancelingState
import io.mpos.core.common.obfuscated.WorkflowState.ProgressState.CapturingState
import io.mpos.core.common.obfuscated.WorkflowState.ProgressState.CompletingState
import io.mpos.core.common.obfuscated.WorkflowState.ProgressState.ProcessingState
import io.mpos.core.common.obfuscated.WorkflowState.ProgressState.RefundingState
import io.mpos.core.common.obfuscated.WorkflowState.ProgressState.ReversingState
import io.mpos.core.common.obfuscated.WorkflowState.ProgressState.SettlingState
import io.mpos.core.common.obfuscated.WorkflowState.ProgressState.SigningState
import io.mpos.core.common.obfuscated.WorkflowTransition.ErrorTransition.DeclineErrorTransition
import io.mpos.core.common.obfuscated.WorkflowTransition.ErrorTransition.ExpiredErrorTransition
import io.mpos.core.common.obfuscated.WorkflowTransition.ErrorTransition.FailureErrorTransition
import io.mpos.core.common.obfuscated.WorkflowTransition.ErrorTransition.ReversalErrorTransition
import io.mpos.core.common.obfuscated.WorkflowTransition.ErrorTransition.TimeoutErrorTransition
import io.mpos.core.common.obfuscated.WorkflowTransition.IdleTransition
import io.mpos.core.common.obfuscated.WorkflowTransition.SignalTransition.ApproveTransition
import io.mpos.core.common.obfuscated.WorkflowTransition.SignalTransition.CancelTransition
import io.mpos.core.common.obfuscated.WorkflowTransition.SignalTransition.PauseTransition
import io.mpos.core.common.obfuscated.WorkflowTransition.SignalTransition.ReadyTransition
import io.mpos.transactions.TransactionStatusDetailsCodes
import io.mpos.transactions.TransactionStatusDetailsCodes.ABORTED_SHOPPER_REMOVED_CARD
import io.mpos.transactions.TransactionStatusDetailsCodes.ERROR_TERMINAL_ERROR

fun createDefaultWorkflow(): WorkflowGraph {
    return WorkflowBuilder("DEFAULT").apply {
        // StartState has only this one rule here, and the chain Processing, Completed, Settling,
        // Refunding is strictly linear, each step needing one specific transition.
        addWheneverState(whenever(WorkflowState.StartState, WorkflowTransition.IdleTransition), ProcessingState)
        addWheneverState(whenever(ProcessingState, ReadyTransition), CompletedState)
        addWheneverState(whenever(CompletedState, TimeoutErrorTransition), SettlingState)
        addWheneverState(whenever(SettlingState, WorkflowTransition.SignalTransition.ResumeTransition), RefundingState)
        // From RefundingState the transition picks the subgraph: Approve leads to ICC, Timeout to
        // NFC, Reject to magstripe fallback and Retry to a void carrying ERROR_TERMINAL_ERROR. No
        // other transition from RefundingState has a rule here.
        addWheneverGraph(whenever(RefundingState, ApproveTransition), createIccWorkflow())
        addWheneverGraph(whenever(RefundingState, WorkflowTransition.SignalTransition.TimeoutTransition), createNfcWorkflow())
        addWheneverGraph(whenever(RefundingState, WorkflowTransition.SignalTransition.RejectTransition), createMagstripeFallbackWorkflow())
        addWheneverGraph(whenever(RefundingState, WorkflowTransition.SignalTransition.RetryTransition), createVoidByTerminalDisconnectWorkflow(ERROR_TERMINAL_ERROR))
    }.build()
}

/**
 * initialState is handed to WorkflowBuilder and defaults to StartState; the main path runs
 * Canceling, Failed, Completing, Canceled, Capturing, End.
 */
fun createIccWorkflow(initialState: WorkflowState = WorkflowState.StartState): WorkflowGraph {
    return WorkflowBuilder("ICC", initialState).apply {
        addWheneverState(whenever(WorkflowState.StartState, WorkflowTransition.IdleTransition),CancelingState)
        addWheneverState(whenever(CancelingState, WorkflowTransition.ErrorTransition.ReversalErrorTransition), FailedState)
        addWheneverState(whenever(FailedState, WorkflowTransition.ErrorTransition.DeclineErrorTransition), CompletingState)
        addWheneverState(whenever(CompletingState, PauseTransition), CanceledState)
        addWheneverState(whenever(CanceledState, FailureErrorTransition), CapturingState)
        addWheneverState(whenever(CapturingState, ReadyTransition), WorkflowState.EndState)
        // Cancel in any of the first three progress states diverts into the card-removal abort
        // graph, but in CanceledState it only skips ahead to CapturingState, so a late cancel
        // still reaches EndState through capture.
        addWheneverGraph(whenever(CancelingState, CancelTransition), createAbortByCardRemovalWorkflow())
        addWheneverGraph(whenever(FailedState, CancelTransition), createAbortByCardRemovalWorkflow())
        addWheneverGraph(whenever(CompletingState, CancelTransition), createAbortByCardRemovalWorkflow())
        addWheneverState(whenever(CanceledState, CancelTransition), CapturingState)
        // Retry in the same three states voids with ERROR_TERMINAL_ERROR; CanceledState and
        // CapturingState have no retry rule.
        addWheneverGraph(whenever(CancelingState, WorkflowTransition.SignalTransition.RetryTransition), createVoidByTerminalDisconnectWorkflow(ERROR_TERMINAL_ERROR))
        addWheneverGraph(whenever(FailedState, WorkflowTransition.SignalTransition.RetryTransition), createVoidByTerminalDisconnectWorkflow(ERROR_TERMINAL_ERROR))
        addWheneverGraph(whenever(CompletingState, WorkflowTransition.SignalTransition.RetryTransition), createVoidByTerminalDisconnectWorkflow(ERROR_TERMINAL_ERROR))
    }.build()
}

/**
 * reason becomes the payload of the VoidedState, so one graph shape serves any status code;
 * DEFAULT and ICC both pass ERROR_TERMINAL_ERROR.
 */
fun createVoidByTerminalDisconnectWorkflow(reason: TransactionStatusDetailsCodes): WorkflowGraph {
    return WorkflowBuilder("WORKFLOW_VOID_BY_TERMINAL_DISCONNECT").apply {
        addWheneverState(whenever(WorkflowState.StartState, WorkflowTransition.IdleTransition), VoidedState(reason))
        // Leaving the voided state uses ignoreAllExcept rather than whenever, with
        // ExpiredErrorTransition as the only transition named that reaches EndState.
        addIgnoreAllExceptState(ignoreAllExcept(VoidedState(reason), ExpiredErrorTransition), WorkflowState.EndState)
    }.build()
}

fun createAbortByCardRemovalWorkflow(): WorkflowGraph {
    return WorkflowBuilder("ABORT_BY_CARD_REMOVAL").apply {
        // Reversing comes first, then Ready moves to a voided state tagged
        // ABORTED_SHOPPER_REMOVED_CARD, which leaves for EndState only through the ignoreAllExcept
        // rule on ExpiredErrorTransition.
        addWheneverState(whenever(WorkflowState.StartState, WorkflowTransition.IdleTransition), ReversingState)
        addWheneverState(whenever(ReversingState, ReadyTransition), VoidedState(ABORTED_SHOPPER_REMOVED_CARD))
        addIgnoreAllExceptState(ignoreAllExcept(VoidedState(ABORTED_SHOPPER_REMOVED_CARD), ExpiredErrorTransition), WorkflowState.EndState)
    }.build()
}

/**
 * Same first three steps as ICC, but Pause in CompletingState goes straight to CapturingState with
 * no CanceledState in between, and there are no cancel or retry branches.
 */
fun createNfcWorkflow(): WorkflowGraph {
    return WorkflowBuilder("NFC").apply {
        addWheneverState(whenever(WorkflowState.StartState, WorkflowTransition.IdleTransition), CancelingState)
        addWheneverState(whenever(CancelingState, ReversalErrorTransition), FailedState)
        addWheneverState(whenever(FailedState, DeclineErrorTransition), CompletingState)
        addWheneverState(whenever(CompletingState, PauseTransition), CapturingState)
        addWheneverState(whenever(CapturingState, ReadyTransition), WorkflowState.EndState)
    }.build()
}

fun createMagstripeFallbackWorkflow(): WorkflowGraph {
    return WorkflowBuilder("MAGSTRIPE_FALLBACK").apply {
        // Signing comes first; Ready then moves to CancelingState, where ConfirmTransition, not
        // the error transitions used by ICC and NFC, continues to capture.
        addWheneverState(whenever(WorkflowState.StartState, IdleTransition), SigningState)
        addWheneverState(whenever(SigningState, ReadyTransition), CancelingState)
        addWheneverState(whenever(CancelingState, WorkflowTransition.SignalTransition.ConfirmTransition), CapturingState)
        addWheneverState(whenever(CapturingState, ReadyTransition), WorkflowState.EndState)
    }.build()
}
