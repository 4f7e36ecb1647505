package io.mpos.core.common.obfuscated;

import io.mpos.shared.helper.Profiler;

/**
 * Base of every workflow that runs on an accessory: it holds the factory that creates the
 * workflow's fragments and the profiler that its measurements report to.
 */
public abstract class AbstractAccessoryWorkflow {

    /**
     * Set once at construction and shared with subclasses, which create their step fragments
     * through it.
     */
    protected final TransactionStateFactory fragmentFactory;
    protected final Profiler profiler;

    public AbstractAccessoryWorkflow(TransactionStateFactory fragmentFactory, Profiler profiler) {
        this.fragmentFactory = fragmentFactory;
        this.profiler = profiler;
    }

    public Profiler getProfiler() {
        return profiler;
    }
}
