/*
 * Logs an exception and passes it, with the current thread, to the JVM-wide default
 * uncaught-exception handler. It does this from inside a Bolts Task.call callable, so anything the
 * handler throws is captured by that task.
 */
package io.mpos.shared.concurrent;

import bolts.Task;

import io.mpos.logger.Log;

public class ConcurrentHelper {

    private static final String TAG = ConcurrentHelper.class.getSimpleName();

    public static void throwUncaughtExceptionOnMainThread(Exception exception) {
        Task.call(() -> {
            Log.e(TAG, " Oops. An uncaught exception=", exception);
            Thread.UncaughtExceptionHandler handler = Thread.getDefaultUncaughtExceptionHandler();
            handler.uncaughtException(Thread.currentThread(), exception);
            return null;
        });
    }
}
