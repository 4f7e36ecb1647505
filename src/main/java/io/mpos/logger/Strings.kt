/*
 * String extensions that use the receiver as the log message under a tag. logError, logInfo and
 * logWarn pass it to Logger.logger, and nothing is logged while Logger.logger is null.
 */
package io.mpos.logger

fun String.logDebug(tag: String) =
    Logger.logger?.let { }

fun String.logError(tag: String, throwable: Throwable? = null) =
    Logger.logger?.error(tag, this, throwable)

fun String.logInfo(tag: String) =
    Logger.logger?.info(tag, this)

fun String.logTrace(tag: String) =
    Logger.logger?.let { }

fun String.logWarn(tag: String) =
    Logger.logger?.warn(tag, this)
