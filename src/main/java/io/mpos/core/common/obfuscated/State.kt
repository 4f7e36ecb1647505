package io.mpos.core.common.obfuscated

/**
 * The defaults mean no process, nothing busy, FailedState and an empty queue. Changes are made
 * through copy, since every field is val.
 */
data class State(
    val processId: String? = null,
    val isAbortable: Boolean = false,
    val isBusy: Boolean = false,
    val status: ConnectionState = ConnectionState.FailedState,
    val queue: List<ProcessState.ProcessStateWithId> = emptyList(),
)
