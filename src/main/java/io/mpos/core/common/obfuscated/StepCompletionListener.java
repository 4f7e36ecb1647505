/*
 * Single callback through which a step delivers its result, with the result type bounded by
 * StepResult2.
 */
package io.mpos.core.common.obfuscated;

public interface StepCompletionListener<T extends StepResult2> {
    void completed(T stepResult);
}
