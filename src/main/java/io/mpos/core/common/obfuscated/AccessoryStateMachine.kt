/*
 * Each transition call returns the machine that callers use for later calls.
 */
package io.mpos.core.common.obfuscated

interface AccessoryStateMachine {
    fun transition(transition: WorkflowTransition): AccessoryStateMachine
    fun currentState(): WorkflowState
    fun name(): String
}
