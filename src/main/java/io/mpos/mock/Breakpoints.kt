/*
 * Lets test threads block at named breakpoints until another thread releases them, with one lock
 * and condition shared by both sides.
 */
package io.mpos.mock

import io.mpos.logger.logD
import io.mpos.logger.logError
import java.util.concurrent.TimeUnit
import java.util.concurrent.locks.Condition
import java.util.concurrent.locks.Lock
import java.util.concurrent.locks.ReentrantLock
import kotlin.concurrent.withLock

private const val BREAKPOINT_TIMEOUT = 5000L // 5 seconds
private const val TAG = "Breakpoints"

class Breakpoints {

    private val lock: Lock = ReentrantLock()
    private val breakpointCondition: Condition = lock.newCondition()
    /**
     * Entries are only ever added, so once a breakpoint is released every later pauseAt for it
     * returns at once, even if it is released before anyone waits.
     */
    private val skipBreakpoints: MutableSet<Breakpoint> = mutableSetOf()

    fun continueBreakpoints(vararg breakpoints: Breakpoint) {
        lock.withLock {
            skipBreakpoints.addAll(breakpoints)
            breakpointCondition.signalAll()
        }
    }

    fun pauseAt(breakpoint: Breakpoint) = lock.withLock {
        while (!skipBreakpoints.contains(breakpoint)) {
            // await gives up the lock while waiting; a timeout only logs and loops, so the wait
            // lasts until the breakpoint is released.
            val success = breakpointCondition.await(BREAKPOINT_TIMEOUT, TimeUnit.MILLISECONDS)
            if (!success) {
                logError(TAG, "Waiting time elapsed for $breakpoint")
            }
        }
        logD("Continuing $breakpoint")
    }
}
