/*
 * Two-valued result of a workflow: finished normally or aborted.
 */
package io.mpos.core.common.obfuscated;

public enum WorkflowOutcome {
    NORMAL,
    ABORT
}
