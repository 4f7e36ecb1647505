/*
 * Passes each message to every logger in the list by calling its log method directly. The
 * children's own levels are therefore never checked by Logger's filter.
 */
package io.mpos.logger

class LoggerComposition(private val loggers: List<Logger>) : Logger(Level.TRACE) {

    override fun log(tag: String, message: String, throwable: Throwable?, level: Level) {
        loggers.forEach { it.log(tag, message, throwable, level) }
    }
}
