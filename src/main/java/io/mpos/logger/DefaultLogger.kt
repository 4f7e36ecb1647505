/*
 * Prints each message as "[LEVEL] tag: message", then any throwable's stack trace.
 */
package io.mpos.logger

/**
 * The naive logger.
 */
class DefaultLogger(level: Level) : Logger(level) {

    override fun log(tag: String, message: String, throwable: Throwable?, level: Level) {
        println("[$level] $tag: $message")
        throwable?.printStackTrace()
    }
}
