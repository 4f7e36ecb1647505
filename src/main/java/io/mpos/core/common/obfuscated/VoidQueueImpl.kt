/*
 * Queues force-void requests for transactions and sends them to the backend in the background.
 * voidTx only enqueues an entry into an unbounded channel. A coroutine launched at construction
 * drains that channel through collectChannel, and each entry is handled by processVoid under a
 * 24-hour timeout. processVoid maps the void reason to a status details code, builds a service
 * from the entry's provider options and sends the force void, waiting a growing delay before each
 * repeated attempt. errorIndicatesThatBackendMightNotReceiveVoid is the condition given to
 * retryWhile, and outcomes are only logged.
 */
package io.mpos.core.common.obfuscated

import io.mpos.errors.ErrorType
import io.mpos.errors.MposError
import io.mpos.featureScope
import io.mpos.logger.logInfo
import io.mpos.provider.ProviderOptions
import io.mpos.shared.CommonResult
import io.mpos.shared.network.services.ForceVoidTransactionServiceFactory
import io.mpos.shared.network.services.sendForceVoid
import io.mpos.shared.processors.payworks.VoidQueue
import io.mpos.shared.util.retryWhile
import io.mpos.transactions.TransactionStatusDetailsCodes
import kotlin.time.Duration.Companion.hours
import kotlinx.coroutines.CoroutineName
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.ExperimentalCoroutinesApi
import kotlinx.coroutines.channels.Channel
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.coroutines.plus
import kotlinx.coroutines.withTimeoutOrNull

@OptIn(ExperimentalCoroutinesApi::class)
internal class VoidQueueImpl(
    private val serviceFactory: ForceVoidTransactionServiceFactory,
    coroutineScope: CoroutineScope = featureScope + CoroutineName("VoidQueue")
) : VoidQueue {

    /**
     * Unbounded, so voidTx never waits for space; entries sit here until the collector started in
     * init takes them.
     */
    private val voidChannel = Channel<VoidQueueEntry>(Channel.UNLIMITED)
    init {
        coroutineScope.launch {
            collectChannel(voidChannel, 4) { voidQueueEntry ->
                val provider = withTimeoutOrNull(maxAge) { processVoid(voidQueueEntry) }
                provider
            }
        }
    }

    /**
     * Backoff in milliseconds by attempt number. For example, attempt 3 waits 5000, and any
     * attempt from 8 up waits 120000. Attempt 0 maps to 0, but processVoid only delays when
     * attempt is above 0.
     */
    private fun Int.delayForAttempt() = when(this) {
        0 -> 0
        1 -> 1000
        2 -> 2000
        3 -> 5000
        4 -> 10000
        5 -> 20000
        6 -> 30000
        7 -> 60000
        else -> 120000
    }.toLong()

    private suspend fun processVoid(voidQueueEntry: VoidQueueEntry) {
        val service = serviceFactory.create(voidQueueEntry.providerOptions)
        // This when is an expression over VoidReason, so it must be exhaustive; a new reason fails
        // to compile until it gets a status details code here.
        val statusDetailsCode = when (voidQueueEntry.voidReason) {
            VoidQueue.VoidReason.INCONCLUSIVE_STATUS -> TransactionStatusDetailsCodes.ERROR_AUTOREVERSAL_INCONCLUSIVE
            VoidQueue.VoidReason.ERROR_STATUS -> TransactionStatusDetailsCodes.ERROR_AUTOREVERSAL_ERROR
            VoidQueue.VoidReason.LOGOUT -> TransactionStatusDetailsCodes.ERROR_AUTOREVERSAL_LOGOUT
            VoidQueue.VoidReason.MERCHANT_ABORTED -> TransactionStatusDetailsCodes.ABORTED_MERCHANT_MANUALLY_REVERTED
        }
        val result = retryWhile(::errorIndicatesThatBackendMightNotReceiveVoid) { attempt ->
            if (attempt > 0) {
                val delayValue = attempt.delayForAttempt()
                logInfo("VoidQueue", "Retrying after $delayValue ms")
                delay(delayValue)
            }
            service.sendForceVoid(voidQueueEntry.transactionId, statusDetailsCode).also {
                when (it) {
                    is CommonResult.Error -> logInfo("VoidQueue", "Error while trying to void: ${it.error}")
                    is CommonResult.Success -> logInfo("VoidQueue", "Successfully voided transaction: ${voidQueueEntry.transactionId}")
                }
            }
        }

        // Only the final result is checked; an error here just ends work on this entry with a log
        // line.
        if (result is CommonResult.Error) {
            logInfo("VoidQueue", "Stop retrying for transaction: ${voidQueueEntry.transactionId}")
        }
    }

    /**
     * Returns true only for server timeout, unavailable, gateway unavailable, pinning failure,
     * invalid response and generic server error. Any other error type returns false.
     */
    private fun errorIndicatesThatBackendMightNotReceiveVoid(mposError: MposError): Boolean {
        return when (mposError.errorType) {
            ErrorType.SERVER_TIMEOUT -> true
            ErrorType.SERVER_UNAVAILABLE -> true
            ErrorType.SERVER_GATEWAY_UNAVAILABLE -> true
            ErrorType.SERVER_PINNING_WITH_REMOTE_FAILED -> true
            ErrorType.SERVER_INVALID_RESPONSE -> true
            ErrorType.SERVER_ERROR -> true
            else -> false
        }
    }

    override fun voidTx(
        transactionId: String,
        voidReason: VoidQueue.VoidReason,
        providerOptions: ProviderOptions
    ) {
        // Returns without waiting for the void; the entry is processed later by the collector
        // coroutine.
        voidChannel.trySend(VoidQueueEntry(transactionId, voidReason, providerOptions))
    }

    private data class VoidQueueEntry(
        val transactionId: String,
        val voidReason: VoidQueue.VoidReason,
        val providerOptions: ProviderOptions
    )

    private companion object {
        private val maxAge = 24.hours
    }
}
