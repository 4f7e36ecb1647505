package io.mpos.logger

import io.mpos.logger.Level.DEBUG
import io.mpos.logger.Level.ERROR
import io.mpos.logger.Level.INFO
import io.mpos.logger.Level.TRACE
import io.mpos.logger.Level.WARN

/**
 * The Logger. Should be passed in the constructor, as a first step. Include everything you want to log inside lambda
 * call, so it will be called lazily.
 */
abstract class Logger(open val level: Level) {

    companion object {

        /**
         * Starts as DefaultLogger at INFO; setting it to null turns every top-level log function
         * into a no-op returning null.
         */
        @JvmStatic
        var logger: Logger? = DefaultLogger(INFO)
    }

    /**
     * Writes [message] with the given [level].
     */
    abstract fun log(tag: String, message: String, throwable: Throwable?, level: Level)

    /**
     * The block runs before the level check in logNow, so lazy calls still build their message
     * even when the level then drops it.
     */
    private fun logLazy(tag: String, messageBlock: () -> String, throwable: Throwable?, level: Level) {
        logNow(tag, messageBlock(), throwable, level)
    }

    private fun logNow(tag: String, message: String, throwable: Throwable?, level: Level) {
        // Levels compare by declaration order, TRACE lowest and ERROR highest, so a logger at INFO
        // drops TRACE and DEBUG but passes INFO, WARN and ERROR.
        if (this.level > level) {
            return
        }
        log(tag, message, throwable, level)
    }

    /**
     * Logs [message] with the debug level.
     */
    fun debug(tag: String, message: String) {
        logNow(tag, message, null, DEBUG)
    }

    /**
     * Logs result returned by [messageBlock] with the debug level.
     */
    fun debug(tag: String, messageBlock: () -> String) {
        logLazy(tag, messageBlock, null, DEBUG)
    }

    /**
     * Logs [message] with the error level.
     */
    fun error(tag: String, message: String, throwable: Throwable? = null) {
        logNow(tag, message, throwable, ERROR)
    }

    /**
     * Logs result returned by [messageBlock] with the error level.
     */
    fun error(tag: String, throwable: Throwable?, messageBlock: () -> String) {
        logLazy(tag, messageBlock, throwable, ERROR)
    }

    /**
     * Logs [message] with the info level.
     */
    fun info(tag: String, message: String) {
        logNow(tag, message, null, INFO)
    }

    /**
     * Logs result returned by [messageBlock] with the info level.
     */
    fun info(tag: String, messageBlock: () -> String) {
        logLazy(tag, messageBlock, null, INFO)
    }

    /**
     * Logs [message] with the trace level.
     */
    fun trace(tag: String, message: String) {
        logNow(tag, message, null, TRACE)
    }

    /**
     * Logs result returned by [messageBlock] with the trace level.
     */
    fun trace(tag: String, messageBlock: () -> String) {
        logLazy(tag, messageBlock, null, TRACE)
    }

    /**
     * Logs [message] with the warn level.
     */
    fun warn(tag: String, message: String, throwable: Throwable? = null) {
        logNow(tag, message, throwable, WARN)
    }

    /**
     * Logs result returned by [messageBlock] with the warn level.
     */
    fun warn(tag: String, messageBlock: () -> String) {
        logLazy(tag, messageBlock, null, WARN)
    }
}
