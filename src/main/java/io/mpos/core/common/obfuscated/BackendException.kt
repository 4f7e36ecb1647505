/*
 * Wraps a backend failure's cause and error type in one Exception; getException returns the stored
 * cause cast to Exception, and getErrorType returns the stored type.
 */
package io.mpos.core.common.obfuscated

import io.mpos.errors.ErrorType

class BackendException(cause: Exception?, private val errorType: ErrorType?) : Exception(cause) {

    fun getException(): Exception? {
        return cause as Exception?
    }

    fun getErrorType(): ErrorType? {
        return errorType
    }
}
