/*
 * Orders levels from TRACE up to ERROR, and each level exposes its first letter.
 */
package io.mpos.logger

/**
 * The logging level.
 */
enum class Level {

    TRACE,

    DEBUG,

    INFO,

    WARN,

    ERROR;

    private val short_ = toString().first().toString()

    val short: String
        get() = short_
}
