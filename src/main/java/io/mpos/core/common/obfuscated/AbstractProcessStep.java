package io.mpos.core.common.obfuscated;

import io.mpos.logger.Log;

import java.util.Arrays;

/**
 * A transaction process that runs as a chain of steps, one at a time: the running step is
 * attached, and detached (torn down) when its result arrives. An abort request goes to the
 * attached step when it can be aborted.
 */
public abstract class AbstractProcessStep extends AbstractStartableTransactionProcess {

    protected final StepLog log;
    /**
     * Guarded by this object's monitor; at most one step is attached at a time.
     */
    private AbstractProcessStep2 currentStep;

    protected AbstractProcessStep(String name) {
        this.log = new StepLog(name);
    }

    protected synchronized void attachStep(AbstractProcessStep2 step) {
        // A step already attached is replaced without teardown; detach it first to release it.
        currentStep = step;
    }

    protected synchronized void detachStep() {
        if (currentStep != null) {
            // Calling again with no step attached does nothing.
            currentStep.teardown();
            currentStep = null;
        }
    }

    @Override
    public void start() {
        log.debug("start");
    }

    protected void reset() {
        detachStep();
    }

    @Override
    public synchronized boolean canBeAborted() {
        // False when no step is attached or the step is not Abortable; requestAbort follows the
        // same rule.
        return currentStep instanceof Abortable && ((Abortable) currentStep).canBeAborted();
    }

    @Override
    public synchronized boolean requestAbort() {
        return currentStep instanceof Abortable && ((Abortable) currentStep).requestAbort();
    }

    /**
     * Debug logging under the process name.
     */
    protected static class StepLog {
        private final String tag;

        StepLog(String tag) {
            this.tag = tag;
        }

        public void debug(String message) {
            Log.d(tag, message);
        }

        public void debugCall(String method, Object... arguments) {
            Log.d(tag, method + Arrays.toString(arguments));
        }
    }
}
