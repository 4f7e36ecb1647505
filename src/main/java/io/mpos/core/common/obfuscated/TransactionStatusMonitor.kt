/*
 * Polls an accessory transaction's status on a scheduled executor until the status is final or too
 * many lookups fail. onCreatedWith schedules a PollingTask after the poll interval and stores its
 * future by identifier. Each run queries the transaction and reschedules itself: after the poll
 * interval while the status is not final, or after the error retry interval on failure. A final
 * status, or reaching maxErrorRetries failures, removes the entry and notifies the listener.
 * onCreated cancels and forgets any pending poll for that identifier.
 */
package io.mpos.core.common.obfuscated

import io.mpos.errors.MposError
import io.mpos.shared.accessories.AdditionalAccessoryCapabilities
import io.mpos.transactions.Transaction
import java.util.concurrent.ScheduledExecutorService
import java.util.concurrent.ScheduledFuture
import java.util.concurrent.TimeUnit

/**
 * Observe the transaction creation and start the polling after a predefined poll interval to periodically
 * check for the transaction status until it is concluded.
 */
class TransactionStatusMonitor(private val transactionQueryProcessor: TransactionHistoryOperations,
                               private val maxErrorRetries: Long,
                               private val pollIntervalMillis: Long,
                               private val errorRetryIntervalMillis: Long,
                               private val scheduledExecutor: ScheduledExecutorService) : TransactionCallback2 {

    /**
     * Scheduled polling futures by transaction identifier, cancelled when monitoring stops.
     */
    private val pollingFutures: MutableMap<String, ScheduledFuture<*>> = HashMap()

    override fun onCreated(transactionIdentifier: String) {
        "stopMonitoring thread: " + Thread.currentThread().name
        // cancel(true) may interrupt a running poll; the lookup callbacks skip all handling when
        // the current thread is interrupted.
        pollingFutures[transactionIdentifier]?.cancel(true)
        pollingFutures.remove(transactionIdentifier)
    }

    override fun onCreatedWith(transactionIdentifier: String, listener: TransactionResultListener2) {
        val runnable = PollingTask(transactionIdentifier, listener)

        "Scheduling runnable thread: " + Thread.currentThread().name
        val scheduledFuture = scheduledExecutor.schedule(runnable, pollIntervalMillis, TimeUnit.MILLISECONDS)
        // The map keeps the latest future per identifier so that onCreated can cancel it.
        pollingFutures[transactionIdentifier] = scheduledFuture
    }


    private inner class PollingTask(private val transactionIdentifier: String, private val listener: TransactionResultListener2) : Runnable {

        /**
         * The count lives in the task instance and survives rescheduling, because the same
         * instance is rescheduled. Successful polls do not reset it.
         */
        private var failureCount: Long = 0

        override fun run() {
            "Runnable lookup called thread: " + Thread.currentThread().name

            transactionQueryProcessor.fetchTransactionForAccessory(transactionIdentifier, "", object : AccessoryTransactionListener {
                override fun failure(identifier: String, error: MposError) {
                    Thread.currentThread().isInterrupted
                    Thread.currentThread().name

                    // Responses for another identifier, or arriving on an interrupted thread, are
                    // dropped, which also ends the polling chain.
                    if (!Thread.currentThread().isInterrupted && transactionIdentifier == identifier) {
                        onFailure(identifier, error)
                    }
                }

                override fun success(identifier: String, transaction: Transaction, additionalAccessoryCapabilities: AdditionalAccessoryCapabilities) {
                    Thread.currentThread().isInterrupted
                    Thread.currentThread().name

                    if (!Thread.currentThread().isInterrupted && transactionIdentifier == identifier) {
                        onStatusUpdate(identifier, transaction)
                    }
                }

            })
        }

        private fun onFailure(identifier: String, error: MposError) {

            Thread.currentThread().name

            // The pre-increment compares the new count. With maxErrorRetries 3, failures one and
            // two reschedule and the third notifies the listener. With 0 or less the count never
            // equals the limit, so failures keep rescheduling.
            if (++failureCount == maxErrorRetries) {
                Thread.currentThread().name
                pollingFutures.remove(identifier)
                listener.onFailure(error)
            } else {
                Thread.currentThread().name
                val scheduledFuture = scheduledExecutor.schedule(this, errorRetryIntervalMillis, TimeUnit.MILLISECONDS)
                pollingFutures[transactionIdentifier] = scheduledFuture
            }

        }


        private fun onStatusUpdate(identifier: String, transaction: Transaction) {
            Thread.currentThread().name

            // A null status counts as not final, so polling continues.
            if (transaction.status?.isFinal() == true) {
                Thread.currentThread().name
                pollingFutures.remove(identifier)
                listener.onSuccess(transaction)
            } else {
                Thread.currentThread().name
                // The new future replaces the stored one, so onCreated cancels the run that is
                // actually pending.
                val scheduledFuture = scheduledExecutor.schedule(this, pollIntervalMillis, TimeUnit.MILLISECONDS)
                pollingFutures[transactionIdentifier] = scheduledFuture
            }
        }
    }

}
