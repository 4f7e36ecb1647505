package io.mpos.core.common.obfuscated

import io.mpos.shared.CommonResult
import io.mpos.shared.helper.Profiler
import io.mpos.transactions.Transaction

/**
 * Runs [operation] between the profiler's `beginMeasurement` and `endMeasurement` /
 * `endMeasurementWithError` calls, all in [category]. The result is returned unchanged.
 */
suspend fun <S : Any, E : Any> measureResult(
    profiler: Profiler,
    category: Profiler.Category,
    startMessage: String,
    endSuccessMessage: (S) -> String,
    endErrorMessage: (E) -> String,
    operation: suspend () -> CommonResult<S, E>,
): CommonResult<S, E> {
    // The measurement is opened before the operation runs, so its duration covers the whole
    // suspended operation; if operation throws, no end call is made.
    profiler.beginMeasurement(category, startMessage)
    val result = operation()
    when (result) {
        is CommonResult.Error -> profiler.endMeasurementWithError(category, endErrorMessage(result.error))
        is CommonResult.Success -> profiler.endMeasurement(category, endSuccessMessage(result.value))
    }
    return result
}

/**
 * [measureResult] for a workflow fragment: the start message contains the code of the
 * transaction's status details, and both end messages describe the fragment's [CommandResult]
 * together with the transaction's status at that time.
 */
internal suspend fun <T : CommandResult> measureTransactionResult(
    profiler: Profiler,
    fragmentName: String,
    category: Profiler.Category,
    transaction: Transaction,
    operation: suspend () -> CommonResult<T, CommandResult>,
): CommonResult<T, CommandResult> {
    // Read before operation runs, so the start message shows the status details as they were when
    // the fragment began.
    val initialStatusId = transaction.getStatusDetails()?.getCode()
    val startMessage = "starting $fragmentName, transaction status details: $initialStatusId"
    return measureResult(
        profiler,
        category,
        startMessage,
        createStatusLogger(fragmentName, transaction),
        createStatusLogger(fragmentName, transaction),
        operation,
    )
}

/**
 * The lambda reads transaction.getStatus() when it is called, after operation has finished, not
 * when the logger is created.
 */
private fun createStatusLogger(
    fragmentName: String,
    transaction: Transaction,
): (CommandResult) -> String = { result ->
    "$fragmentName fragment finished and returning ${describeCommandResult(result)} with transaction status ${transaction.getStatus()}"
}

/**
 * The when is exhaustive over CommandResult, so adding a new subtype fails compilation here until
 * it gets a description.
 */
private fun describeCommandResult(result: CommandResult): String = when (result) {
    // These labels are returned as written; for example CompletedResult is logged as "declined"
    // and CancelledResult as "approved".
    CommandResult.CompletedResult -> "declined"
    is CommandResult.FailureResult -> "failure(${result.error})"
    is CommandResult.UnableToGoOnlineResult -> "unableToGoOnline(${result.error})"
    CommandResult.RetryResult -> "pending"
    is CommandResult.ReplacedResult -> "replaced"
    is CommandResult.RequestOnlinePinResult -> "request online PIN"
    CommandResult.CancelledResult -> "approved"
    CommandResult.SkippedResult -> "success"
}
