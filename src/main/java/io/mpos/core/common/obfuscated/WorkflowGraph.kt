package io.mpos.core.common.obfuscated

/**
 * A state machine of a card workflow: the state it is in, and the graph that a transition leads
 * to. Graphs are immutable, so a transition yields a new graph.
 */
interface WorkflowGraph {
    val workflowState: WorkflowState
    val name: String

    /**
     * Yields the next graph; the receiver keeps its state.
     */
    fun transitionTo(transition: WorkflowTransition): WorkflowGraph
}
