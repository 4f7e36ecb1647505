package io.mpos.core.common.obfuscated;

import io.mpos.errors.MposError;

/**
 * The outcome of a process step: its status and, for a failure, the error.
 */
public abstract class StepResult implements StepResult2 {

    /**
     * Subclasses set both fields; until they do, both read null.
     */
    protected StepStatus state;
    protected MposError error;

    public StepStatus getState() {
        return state;
    }

    public MposError getError() {
        return error;
    }

    @Override
    public String toString() {
        return getClass().getSimpleName() + "{state=" + state + ", error=" + error + '}';
    }
}
