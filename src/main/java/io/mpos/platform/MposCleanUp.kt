package io.mpos.platform

import io.mpos.logger.logWarn

public object MposCleanUp {

    private const val TAG = "MposCleanUp"

    public interface AppKilledCallback {
        fun onAppKilled()
    }

    /**
     * Set semantics make adding the same callback twice a no-op, and add returns false in that
     * case.
     */
    private val appKilledCallbacks: MutableSet<AppKilledCallback> = mutableSetOf()

    @JvmStatic
    public fun addAndroidAppKilledCallback(callback: AppKilledCallback): Boolean = synchronized(this) {
        appKilledCallbacks.add(callback)
    }

    @JvmStatic
    public fun removeAndroidAppKilledCallback(callback: AppKilledCallback): Boolean = synchronized(this) {
        appKilledCallbacks.remove(callback)
    }

    /**
     * Holding the lock keeps callbacks from being added or removed during the run, and a copy is
     * iterated anyway.
     */
    public fun callCallbacks() = synchronized(this) {
        //each callback can be called and removed from set at the same time;
        //so to avoid ConcurrentModificationException we iterate over a copy of the set;
        appKilledCallbacks.toList().forEach {
            // A throwing callback is logged and skipped, so the remaining callbacks still run.
            try {
                it.onAppKilled()
            } catch (e: Throwable) {
                logWarn(TAG, "Exception is thrown during app kill", e)
            }
        }

        // Every callback runs at most once per call and must register again for later calls.
        appKilledCallbacks.clear()
    }

}
