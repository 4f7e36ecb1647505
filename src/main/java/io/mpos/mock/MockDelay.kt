/*
 * Delay hooks for mock calls, long and short, each optionally tied to a breakpoint.
 */
package io.mpos.mock

interface MockDelay {
    var breakpointsMode: Boolean

    fun waitDelayLong()
    fun waitDelayLong(breakpoint: Breakpoint?)
    fun waitDelayShort()
    fun waitDelayShort(breakpoint: Breakpoint?)
}
