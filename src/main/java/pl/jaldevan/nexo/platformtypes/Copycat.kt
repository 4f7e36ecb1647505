package pl.jaldevan.nexo.platformtypes

import android.util.Log

/**
 * Logger of the nexo library; it writes to the Android log under one tag.
 */
object Copycat {

    /**
     * Every message shares this tag, so the log can be filtered by it.
     */
    private const val TAG = "Copycat"

    /**
     * Logs the message and the stack trace of t at the verbose level.
     */
    fun v(t: Throwable, message: String) {
        // The throwable comes last, as Log.v takes tag, message, throwable.
        Log.v(TAG, message, t)
    }
}
