/*
 * Interface without members, used as the upper bound for StepCompletionListener results.
 */
package io.mpos.core.common.obfuscated;

public interface StepResult2 {
}
