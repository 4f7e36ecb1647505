package io.mpos.feature

import io.mpos.logger.logWarn
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * Tasks can run asynchronously and will throw a FeatureException that can be handled in an error
 * callback. You can cancel a task by calling `cancel()`.
 */
class FeatureTask internal constructor(
    private val featureScope: CoroutineScope,
    private val asyncScope: CoroutineScope,
    internal val tag: String
) {

    private var currentTask: Job? = null

    abstract class FeatureException(message: String? = null) : Exception(message)

    /**
     * Cancel the currently running async task.
     */
    fun cancel() {
        currentTask?.cancel()
        currentTask = null
    }

    /**
     * Run the AsyncTask on the [asyncScope].
     */
    suspend fun <T : Any> runAsyncTask(label: String, block: suspend () -> T): TaskResult<T> {
        // Only one task may run at a time; a second call before the first finishes fails with
        // IllegalStateException.
        check(currentTask == null) { "Unexpected task while another task is running" }
        val taskResult = TaskResult<T>()
        // Callbacks are read when the task finishes, so setting them after this returns still
        // takes effect.
        currentTask = featureScope.launch {
            var result: T? = null
            try {
                result = withContext(asyncScope.coroutineContext) { block() }
            } catch (featureException: FeatureException) {
                featureException.message?.let { logWarn(tag, it) }
                // Without an error callback the exception is propagated to the feature scope
                val errorBlock = taskResult.errorBlock ?: throw featureException
                // The error callback runs in a child coroutine of the task, so it is not bound to
                // the async context.
                launch { errorBlock(featureException) }
            } finally {
                // Always released, also when the exception is rethrown, so a later task can start.
                if (currentTask === coroutineContext[Job]) currentTask = null
            }
            // A null result means the block threw a FeatureException, so no success callback runs.
            if (result != null) {
                @Suppress("UNCHECKED_CAST")
                launch { taskResult.successBlock?.invoke(result as T) }
            }
        }
        return taskResult
    }

    /**
     * Run the AsyncTask on the [asyncScope].
     */
    suspend fun <T : Any> runAsyncTask(block: suspend () -> T): TaskResult<T> = runAsyncTask("Unlabeled AsyncTask", block)

    /**
     * Represents the result of an asynchronous task that is running.
     */
    class TaskResult<T> {
        // Either block may stay null; an unset success block is simply not called.
        var successBlock: (suspend (T) -> Unit)? = null
        var errorBlock: (suspend (FeatureException) -> Unit)? = null

        /**
         * Set a block of code that should run when the async task does not complete successfully.
         */
        fun onError(block: suspend (FeatureException) -> Unit) {
            errorBlock = block
        }

        /**
         * Set a block of code that should run when the async task completes successfully.
         */
        fun onSuccess(block: suspend (T) -> Unit) = apply {
            successBlock = block
        }

    }
}
