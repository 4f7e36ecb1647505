package io.mpos.core.common.obfuscated;

/**
 * Whether a workflow or one of its steps goes on, or has been told to abort.
 */
public enum ProcessingPhase {
    CONTINUE,
    /**
     * Means the stop was requested, not that processing has already stopped.
     */
    ABORT
}
