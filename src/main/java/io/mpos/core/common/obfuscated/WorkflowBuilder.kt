/*
 * Collects per-state transition rules into a map and turns it into a WorkflowGraph. A rule starts
 * as a clause made by whenever or ignoreAllExcept from a source state and a transition. goto then
 * completes it by storing the target in that source state's operator, and build hands
 * initialState, the map and name to WorkflowGraphImpl. The first rule registered for a state fixes
 * whether its operator is strict or loose, and every later rule for that state must be of the same
 * kind.
 */
package io.mpos.core.common.obfuscated

import io.mpos.core.common.obfuscated.WorkflowBuilder.TransitionClause.IgnoreAllExcept
import io.mpos.core.common.obfuscated.WorkflowBuilder.TransitionClause.Whenever
import io.mpos.core.common.obfuscated.WorkflowGraphImpl.TransitionOperator
import io.mpos.core.common.obfuscated.WorkflowGraphImpl.TransitionOutcome

internal class WorkflowBuilder(private val name: String, private val initialState: WorkflowState = WorkflowState.StartState) {
    /**
     * Each source state has exactly one operator here. build passes this same map to the graph, so
     * rules added after build also show up in graphs already built.
     */
    private val transitions = mutableMapOf<WorkflowState, TransitionOperator>()

    /**
     * These are half-built rules that carry a source state and a transition but no target until
     * goto is called on them. A Whenever rule ends in a strict operator and an IgnoreAllExcept
     * rule in a loose one.
     */
    internal sealed class TransitionClause {
        data class Whenever(val workflowState: WorkflowState, val workflowTransition: WorkflowTransition) : TransitionClause()
        data class IgnoreAllExcept(val workflowState: WorkflowState, val workflowTransition: WorkflowTransition) : TransitionClause()
    }

    internal fun build(): WorkflowGraph = WorkflowGraphImpl(
        initialState,
        transitions,
        name
    )

    internal infix fun WorkflowState.whenever(workflowTransition: WorkflowTransition) = Whenever(this, workflowTransition)

    internal infix fun WorkflowState.ignoreAllExcept(workflowTransition: WorkflowTransition) = IgnoreAllExcept(this, workflowTransition)

    /**
     * Call forms of the rules above, as the graph definitions in CardWorkflows use them.
     */
    @JvmName("wheneverOf")
    internal fun whenever(workflowState: WorkflowState, workflowTransition: WorkflowTransition) = workflowState whenever workflowTransition

    @JvmName("ignoreAllExceptOf")
    internal fun ignoreAllExcept(workflowState: WorkflowState, workflowTransition: WorkflowTransition) = workflowState ignoreAllExcept workflowTransition

    /**
     * These are call forms of goto. A Whenever rule with a state target and one with a graph
     * target both end in a strict operator, so one state can mix both kinds of target.
     */
    internal fun addWheneverState(clause: Whenever, workflowState: WorkflowState) = clause goto workflowState

    internal fun addWheneverGraph(clause: Whenever, workflowGraph: WorkflowGraph) = clause goto workflowGraph

    internal fun addIgnoreAllExceptState(clause: IgnoreAllExcept, workflowState: WorkflowState) = clause goto workflowState

    /**
     * For example, StartState whenever ReadyTransition goto ProcessingState, then StartState
     * whenever CancelTransition goto CanceledState, leaves StartState with a strict operator of
     * two entries. Registering ReadyTransition again throws, and so does any later ignoreAllExcept
     * rule on StartState.
     */
    internal infix fun Whenever.goto(workflowState: WorkflowState) {
        val stateTransitions = transitions[this.workflowState]

        val result: Map<WorkflowTransition, TransitionOutcome> = when (stateTransitions) {
            is TransitionOperator.StrictOperator -> {
                if (stateTransitions.transitions.containsKey(this.workflowTransition)) {
                    throw IllegalStateException("Transition ${this.workflowTransition} is already registered")
                }
                stateTransitions.transitions

            }
            // A null entry means the state has no rules yet, so the new operator starts from an
            // empty map.
            null -> emptyMap()
            else -> throw IllegalStateException("Cannot add `${TransitionOperator.StrictOperator::class.java.simpleName}` with other operators")
        }

        // The operator is replaced rather than changed in place. result plus the new pair is a new
        // map that keeps insertion order, which is the order the formatter prints.
        transitions[this.workflowState] =
            TransitionOperator.StrictOperator(
                transitions = result + (this.workflowTransition to TransitionOutcome.StateOutcome(workflowState))
            )
    }

    /**
     * This is the loose counterpart with the same duplicate and mixing checks. At run time, a
     * transition that is not listed for the state leaves the graph where it is instead of failing.
     */
    internal infix fun IgnoreAllExcept.goto(workflowState: WorkflowState) {
        val stateTransitions = transitions[this.workflowState]

        val result: Map<WorkflowTransition, TransitionOutcome> = when (stateTransitions) {
            is TransitionOperator.LooseOperator -> {
                if (stateTransitions.transitions.containsKey(this.workflowTransition)) {
                    throw IllegalStateException("Transition ${this.workflowTransition} is already registered")
                }
                stateTransitions.transitions
            }
            null -> emptyMap()
            else -> throw IllegalStateException("Cannot add `${TransitionOperator.LooseOperator::class.java.simpleName}` with other operators")
        }

        transitions[this.workflowState] =
            TransitionOperator.LooseOperator(
                transitions = result + (this.workflowTransition to TransitionOutcome.StateOutcome(workflowState))
            )
    }

    /**
     * Stores a sub-graph as the target. On this transition the running graph is swapped for that
     * graph object, which is then sent IdleTransition, so the sub-graph's current state must
     * handle IdleTransition.
     */
    internal infix fun Whenever.goto(workflowGraph: WorkflowGraph) {
        val stateTransitions = transitions[this.workflowState]

        val result: Map<WorkflowTransition, TransitionOutcome> = when (stateTransitions) {
            is TransitionOperator.StrictOperator -> {
                if (stateTransitions.transitions.containsKey(this.workflowTransition)) {
                    throw IllegalStateException("Transition ${this.workflowTransition} is already registered")
                }
                stateTransitions.transitions
            }
            null -> emptyMap()
            else -> throw IllegalStateException("Cannot add `${TransitionOperator.StrictOperator::class.java.simpleName}` with other operators")
        }

        transitions[this.workflowState] =
                TransitionOperator.StrictOperator(
                        transitions = result + (this.workflowTransition to TransitionOutcome.GraphOutcome(workflowGraph))
                )
    }
}
