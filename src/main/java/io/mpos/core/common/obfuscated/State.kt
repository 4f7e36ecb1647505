package io.mpos.core.common.obfuscated

/**
 * The defaults mean no process, nothing busy, Idle and an empty queue. Changes are made
 * through copy, since every field is val.
 */
data class State(
    val processId: String? = null,
    val isAbortable: Boolean = false,
    val isBusy: Boolean = false,
    val status: BackendResult = BackendResult.Idle,
    val queue: List<ProcessState.ProcessStateWithId> = emptyList(),
)
