package io.mpos.core.common.obfuscated

import io.mpos.shared.CommonResult
import io.mpos.shared.transactions.DefaultTransaction
import kotlinx.coroutines.ensureActive
import kotlin.coroutines.coroutineContext

/**
 * Passes a command result, whether delivered as success or as error, on to the matching callback.
 */
internal suspend fun <T : CommandResult> dispatchResult(r: FragmentCallbacks, result: CommonResult<T, CommandResult>) {
    // Throws if the coroutine was cancelled, so no callback fires after cancellation.
    coroutineContext.ensureActive()

    // Success and error carry the same kind of value, so both paths are handled alike.
    val commandResult = when (result) {
        is CommonResult.Error -> result.error
        is CommonResult.Success -> result.value
    }

    // Exhaustive over the sealed class; a missing branch fails compilation.
    when (commandResult) {
        CommandResult.CompletedResult -> r.onDeclined()
        is CommandResult.FailureResult -> r.onFailed(commandResult.error)
        is CommandResult.UnableToGoOnlineResult -> r.onOnlineFailure(commandResult.error)
        // A retry is reported to callbacks as pending.
        CommandResult.RetryResult -> r.onPending()
        is CommandResult.ReplacedResult -> r.onTransactionUpdated(commandResult.oldTransaction as DefaultTransaction, commandResult.transaction as DefaultTransaction)
        is CommandResult.RequestOnlinePinResult -> r.onOnlinePinRequired(commandResult.transaction as DefaultTransaction)
        CommandResult.CancelledResult -> r.onApproved()
        // A skipped command (a void that went through) is reported as a cancellation.
        CommandResult.SkippedResult -> r.onCancelled()
    }
}
