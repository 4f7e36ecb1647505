/*
 * Defines the closed set of outcomes a command can end with, plus factory helpers that wrap the
 * error-bearing outcomes in CommonResult.Error so callers can return them directly. Failure
 * outcomes hold a nullable MposError. Transaction outcomes carry the affected transaction, and a
 * replacement also carries the one it replaced.
 */
package io.mpos.core.common.obfuscated

import io.mpos.errors.ErrorType
import io.mpos.errors.MposError
import io.mpos.shared.CommonResult
import io.mpos.shared.errors.DefaultMposError
import io.mpos.transactions.Transaction

/**
 * Because the class is sealed, a when over it can be exhaustive without an else branch, so a new
 * subclass must be handled by every such when.
 */
internal sealed class CommandResult {
        internal data class FailureResult(val error: MposError?) : CommandResult()
        internal data class UnableToGoOnlineResult(val error: MposError?) : CommandResult()
        internal object CompletedResult : CommandResult()
        internal data class RequestOnlinePinResult(val transaction: Transaction) : CommandResult()
        internal data class ReplacedResult(val transaction: Transaction, val oldTransaction: Transaction) : CommandResult()
        internal object RetryResult : CommandResult()
        internal object SkippedResult : CommandResult()
        internal object CancelledResult : CommandResult()

        /**
         * Each helper returns the outcome on the Error side of CommonResult; failed and
         * failedWithInfo build a DefaultMposError from the error type and optional developer info.
         */
        companion object factory {
            fun failed(errorType: ErrorType) = CommonResult.Error(FailureResult(DefaultMposError(errorType)))
            fun failedWithInfo(errorType: ErrorType, developerInfo: String) = CommonResult.Error(FailureResult(DefaultMposError(errorType, developerInfo)))
            fun failedWith(error: MposError) = CommonResult.Error(FailureResult(error))

            fun unableToGoOnline(errorType: ErrorType, developerInfo: String) = CommonResult.Error(UnableToGoOnlineResult(DefaultMposError(errorType, developerInfo)))
            fun unableToGoOnlineWith(error: MposError) = CommonResult.Error(UnableToGoOnlineResult(error))
        }
    }
