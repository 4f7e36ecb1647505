/*
 * Renders transition maps as text for WorkflowGraphImpl's error messages. describeStates prints
 * one line per state in the form "State -> [Transition -> Target, ...]", and describeTransitions
 * prints a single such list. Labels come from class simple names, so VoidedState appears without
 * its reason, and a graph target prints as that graph's name in brackets.
 */
@file:JvmName("WorkflowFormatter")

package io.mpos.core.common.obfuscated

import io.mpos.core.common.obfuscated.WorkflowGraphImpl.TransitionOperator
import io.mpos.core.common.obfuscated.WorkflowGraphImpl.TransitionOutcome

internal fun describeStates(map: Map<WorkflowState, TransitionOperator>): String {
    return formatStates(map)
}

internal fun describeTransitions(map: Map<WorkflowTransition, TransitionOutcome>): String {
    return formatTransitions(map)
}

private fun formatStates(stateMap: Map<WorkflowState, TransitionOperator>): String {
    return stateMap.entries.joinToString(separator = "\n") { entry ->
        "${entry.key::class.java.simpleName} -> [${formatTransitions(entry.value.transitions)}]"
    }
}

private fun formatTransitions(transitionMap: Map<WorkflowTransition, TransitionOutcome>): String {
    return transitionMap.entries.joinToString(separator = ", ") { entry ->
        val str = when (val value = entry.value) {
            is TransitionOutcome.GraphOutcome -> "[${value.graphOut.name}]"
            is TransitionOutcome.StateOutcome -> value.stateOut::class.java.simpleName
        }
        "${entry.key::class.java.simpleName} -> $str"
    }
}
