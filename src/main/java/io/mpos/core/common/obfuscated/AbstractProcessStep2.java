package io.mpos.core.common.obfuscated;

/**
 * One step of a card transaction process. The steps of one process share a StepContext, through
 * which they update the process state. start marks the step as running and teardown, called when
 * the process detaches the step, as stopped.
 */
public abstract class AbstractProcessStep2 {

    protected final String name;
    protected final StepContext context;
    protected final ComponentLogger logger;
    private boolean running;

    protected AbstractProcessStep2(String name, StepContext context) {
        this.name = name;
        this.context = context;
        this.logger = new ComponentLogger(name);
    }

    /**
     * Only start and teardown change running; a step is not running from construction until start
     * is called.
     */
    protected void start() {
        running = true;
    }

    protected void teardown() {
        running = false;
    }

    public boolean isRunning() {
        return running;
    }
}
