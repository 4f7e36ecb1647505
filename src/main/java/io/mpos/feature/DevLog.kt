package io.mpos.feature

import io.mpos.logger.logDebug

/**
 * Logs [message] at debug level under this string as the tag, e.g. `tag devLog "REQ: $request"`.
 */
internal infix fun String.devLog(message: String) {
    // Passes through logDebug, so it follows that logger's debug-level filtering.
    logDebug(this, message)
}
