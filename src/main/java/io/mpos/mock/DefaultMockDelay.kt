/*
 * Simulates latency for mock calls: normally it sleeps for the configured long or short delay, but
 * in breakpoints mode it blocks on the shared Breakpoints until a test releases the given
 * breakpoint. The no-argument variants pass null, so they work only outside breakpoints mode.
 */
package io.mpos.mock

import io.mpos.logger.logError
import io.mpos.shared.config.DelayConfig

private const val TAG = "DefaultMockDelay"

class DefaultMockDelay(
        private val delayConfig: DelayConfig,
        private val breakpoints: Breakpoints
) : MockDelay {

    override var breakpointsMode = false

    @Throws(UnhandledThreadInterruptException::class)
    private fun sleepThread(waitMs: Long) {
        // A zero or negative configured delay skips sleeping entirely.
        if (waitMs <= 0) {
            return
        }
        try {
            Thread.sleep(waitMs)
        } catch (e: InterruptedException) {
            logError(TAG, "Received interrupted exception", e)
            e.printStackTrace()
            // Sets the interrupt flag again after the catch has cleared it, then rethrows as an
            // unchecked exception so callers need not handle InterruptedException.
            Thread.currentThread().interrupt()
            throw UnhandledThreadInterruptException()
        }
    }

    @Throws(UnhandledThreadInterruptException::class, IllegalStateException::class)
    override fun waitDelayLong() {
        waitDelayLong(null)
    }

    @Throws(UnhandledThreadInterruptException::class, IllegalStateException::class)
    override fun waitDelayLong(breakpoint: Breakpoint?) {
        if (breakpointsMode) {
            // Breakpoints mode has no timed fallback, so a missing breakpoint is a caller error.
            if (breakpoint == null) {
                throw IllegalStateException("This method should never be called without a breakpoint when in " +
                        "breakpoints mode. ")
            }
            breakpoints.pauseAt(breakpoint)
        } else {
            sleepThread(delayConfig.mockDelayLong)
        }
    }

    @Throws(UnhandledThreadInterruptException::class, IllegalStateException::class)
    override fun waitDelayShort() {
        waitDelayShort(null)
    }

    @Throws(UnhandledThreadInterruptException::class, IllegalStateException::class)
    override fun waitDelayShort(breakpoint: Breakpoint?) {
        if (breakpointsMode) {
            if (breakpoint == null) {
                throw IllegalStateException("This method should never be called without a breakpoint when in " +
                        "breakpoints mode. ")
            }
            breakpoints.pauseAt(breakpoint)
        } else {
            sleepThread(delayConfig.mockDelayShort)
        }
    }
}
