/*
 * Writes log messages to Android's logcat. Each message is split into pieces of at most 4000
 * characters, and each level is mapped to its Log call.
 */
package io.mpos.logger

class AndroidMposLogger(level: Level) : Logger(level) {

    override fun log(tag: String, message: String, throwable: Throwable?, level: Level) {
        // chunked returns no pieces for an empty message, so an empty message writes nothing.
        for (chunk in message.chunked(ANDROID_MAX_LINE_LENGTH)) {
            logNow(level, tag, chunk, throwable)
        }
    }

    private fun logNow(level: Level, tag: String, chunk: String, throwable: Throwable?) {
        when (level) {
            Level.TRACE -> android.util.Log.v(tag, chunk)
            Level.DEBUG -> android.util.Log.d(tag, chunk)
            Level.INFO -> android.util.Log.i(tag, chunk)
            // Only WARN and ERROR pass the throwable on, and they pass it again with every chunk.
            Level.WARN -> android.util.Log.w(tag, chunk, throwable)
            Level.ERROR -> android.util.Log.e(tag, chunk, throwable)
        }
    }

    companion object {

        const val ANDROID_MAX_LINE_LENGTH = 4000

    }
}
