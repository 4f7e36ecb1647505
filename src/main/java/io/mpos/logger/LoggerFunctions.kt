/*
 * Top-level helpers that forward to the global Logger.logger. When that logger is unset they do
 * nothing and return null. JvmName exposes them to Java as LoggerKt.
 */
@file:JvmName("LoggerKt")

package io.mpos.logger

import io.mpos.logger.Level.DEBUG
import io.mpos.logger.Level.TRACE
import io.mpos.logger.Logger.Companion.logger

fun logDebug(tag: String, message: String) = logger?.debug(tag, message)

fun logDebug(tag: String, messageBlock: () -> String) = logger?.debug(tag, messageBlock)

/**
 * The extension forms tag the message with the receiver's simple class name. They check the level
 * first, so with level INFO, logD returns null and never looks up the class name.
 */
fun Any.logD(message: String) = logger?.takeIf { it.level <= DEBUG }?.debug(this::class.java.simpleName, message)

fun Any.logD(messageBlock: () -> String) = logger?.takeIf { it.level <= DEBUG }?.debug(this::class.java.simpleName, messageBlock)

fun logError(tag: String, message: String, throwable: Throwable? = null) = logger?.error(tag, message, throwable)

fun logInfo(tag: String, message: String) = logger?.info(tag, message)

fun logInfo(tag: String, messageBlock: () -> String) = logger?.info(tag, messageBlock)

/**
 * The trace check passes only when the logger's level is TRACE itself.
 */
fun Any.logT(message: String) = logger?.takeIf { it.level <= TRACE }?.trace(this::class.java.simpleName, message)

fun Any.logT(messageBlock: () -> String) = logger?.takeIf { it.level <= TRACE }?.trace(this::class.java.simpleName, messageBlock)

fun logTrace(tag: String, message: String) = logger?.trace(tag, message)

fun logTrace(tag: String, messageBlock: () -> String) = logger?.trace(tag, messageBlock)

/**
 * The exception is forwarded as the throwable, so WARN output can carry a stack trace.
 */
fun logWarn(tag: String, message: String, exception: Throwable? = null) = logger?.warn(tag, message, exception)

fun logWarn(tag: String, messageBlock: () -> String) = logger?.warn(tag, messageBlock)
