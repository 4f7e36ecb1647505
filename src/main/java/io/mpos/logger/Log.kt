/*
 * A static facade that Java code can call. It turns a nullable tag and message into strings and
 * forwards them to the global logger functions.
 */
package io.mpos.logger

import io.mpos.logger.Level.ERROR
import io.mpos.specs.helper.EnDecodeHelper

object Log {

    @JvmStatic
    fun d(tag: String?, msg: String?): Unit? = logDebug(tag.toString(), msg.toString())

    @JvmStatic
    @JvmOverloads
    fun e(tag: String?, msg: String?, exception: Throwable? = null): Unit? = logError(tag.toString(), msg.toString(), exception)

    @JvmStatic
    fun i(tag: String?, msg: String?): Unit? = logInfo(tag.toString(), msg.toString())

    /**
     * Falls back to ERROR when no global logger is set.
     */
    @JvmStatic
    fun level(): Level = Logger.logger?.level ?: ERROR

    @JvmStatic
    fun t(tag: String?, msg: String?): Unit? = logTrace(tag.toString(), msg.toString())

    @JvmStatic
    fun t(tag: String?, msg: String?, bytes: ByteArray?) {
        // Appends a marker for null or empty bytes, and otherwise the text that
        // EnDecodeHelper.fromHex returns.
        val toLog = if (bytes == null) {
            " <null>"
        } else {
            if (bytes.isEmpty()) {
                " <empty byte array>"
            } else {
                EnDecodeHelper.fromHex(bytes)
            }
        }
        // The byte text is built even when trace output is off, because the level check happens
        // later, inside Logger.
        logTrace("$tag", "$msg$toLog")
    }

    @JvmStatic
    @JvmOverloads
    fun w(tag: String?, msg: String?, exception: Throwable? = null): Unit? = logWarn(tag.toString(), msg.toString(), exception)
}
