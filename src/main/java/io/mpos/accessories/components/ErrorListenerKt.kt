/*
 * Turns a Throwable caught in a component step into an MposError, logs it, and passes it to the
 * listener's failure callback.
 */
package io.mpos.accessories.components

import io.mpos.errors.ErrorType
import io.mpos.errors.MposError
import io.mpos.errors.MposRuntimeException
import io.mpos.logger.logDebug
import io.mpos.logger.logError
import io.mpos.shared.errors.DefaultMposError
import java.util.concurrent.CancellationException

fun ErrorListener.reportException(tag: String, t: Throwable) =
    when (t) {
        is CancellationException -> logDebug(tag, "component step was cancelled")
        else -> {
            val error: MposError = when (t) {
                is MposRuntimeException -> {
                    logError(tag, "MposError", t)
                    t.error
                }
                is java.lang.Exception -> {
                    logError(tag, "Exception", t)
                    DefaultMposError(t)
                }
                else -> {
                    logError(tag, "Throwable", t)
                    DefaultMposError(ErrorType.INTERNAL_INCONSISTENCY, t.message)
                }
            }
            failure(error)
        }
    }
