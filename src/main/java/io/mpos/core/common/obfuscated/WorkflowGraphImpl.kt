/*
 * Runs a workflow as a series of immutable steps. Each transitionTo call returns the graph to use
 * next and leaves the receiver unchanged, so callers must keep the returned value. Steps built
 * from a state target share one state map and name and differ only in workflowState.
 */
package io.mpos.core.common.obfuscated

internal class WorkflowGraphImpl(
    override val workflowState: WorkflowState,
    private val graph: Map<WorkflowState, TransitionOperator>,
    override val name: String
) : WorkflowGraph {

    fun getLabel() = name

    /**
     * A missing operator for the current state, or a strict operator that lacks the transition,
     * throws IllegalStateException with a message listing what the map holds. A loose operator
     * that lacks the transition returns this unchanged.
     */
    override fun transitionTo(transition: WorkflowTransition): WorkflowGraph {
        // These simple names are used only in the error messages below.
        val state = workflowState::class.java.simpleName
        val signal = transition::class.java.simpleName

        val transitionOperator = checkNotNull(graph[workflowState]) {
            "[${getLabel()}] $state does not exist in ${describeStates(graph)}"
        }

        val transitionOutcome = when (transitionOperator) {
            is TransitionOperator.StrictOperator -> checkNotNull(transitionOperator.transitions[transition]) {
                "[${getLabel()}] $state -> $signal does not exist, possible transitions are: ${describeTransitions(transitionOperator.transitions)}"
            }
            is TransitionOperator.LooseOperator -> transitionOperator.transitions[transition] ?: return this
        }

        // A sub-graph target replaces this graph outright. The result is whatever that graph
        // returns for IdleTransition, so later steps follow its map and name.
        return when (transitionOutcome) {
            is TransitionOutcome.StateOutcome -> WorkflowGraphImpl(
                // name is looked up but not used
                workflowState = transitionOutcome.stateOut.also { it::class.java.simpleName },
                graph = graph,
                name = name
            )
            // name is looked up but not used
            is TransitionOutcome.GraphOutcome -> transitionOutcome.graphOut.also { it.name }
                .transitionTo(WorkflowTransition.IdleTransition)
        }
    }

    /**
     * A strict operator fails on unlisted transitions, while a loose one ignores them. Both map a
     * transition to its target.
     */
    sealed class TransitionOperator {
        abstract val transitions: Map<WorkflowTransition, TransitionOutcome>

        internal data class StrictOperator(override val transitions: Map<WorkflowTransition, TransitionOutcome>) :
            TransitionOperator()

        internal data class LooseOperator(override val transitions: Map<WorkflowTransition, TransitionOutcome>) :
            TransitionOperator()
    }

    sealed class TransitionOutcome {
        class StateOutcome(val stateOut: WorkflowState) : TransitionOutcome()
        class GraphOutcome(val graphOut: WorkflowGraph) : TransitionOutcome()
    }
}
