package io.mpos.shared.updatecheck

/**
 * Interface defining the required methods for frontend implementations of scheduled update runners.
 */
interface PeriodicalUpdateRunner {

    /**
     * Begins the scheduled executions described by an ExecutorConfig.
     */
    fun start()

    fun stop()

}
