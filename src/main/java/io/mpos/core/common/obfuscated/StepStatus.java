/*
 * The three outcomes a step reports in its result.
 */
package io.mpos.core.common.obfuscated;

public enum StepStatus {
    ABORTED,
    FAILED,
    SUCCESS
}
