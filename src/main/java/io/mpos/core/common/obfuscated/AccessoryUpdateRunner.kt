/*
 * Drives the periodic background update of the configured accessories. start() schedules
 * runUpdates, which walks executorConfig.accessoryParameters in order. For each entry not held
 * back by an ongoing transaction or by a running update of the same parameters, it calls
 * updateWithRetries. That method chains connect, update and disconnect. Each of these wraps an
 * asynchronous accessoryModule call and blocks the scheduler thread on a CountDownLatch until
 * onCompleted, so accessories are handled one after another. The shared AccessoryUpdateTracker is
 * marked for exactly the span of the update call.
 */
package io.mpos.core.common.obfuscated

import io.mpos.accessories.Accessory
import io.mpos.accessories.parameters.AccessoryParameters
import io.mpos.logger.logInfo
import io.mpos.shared.TransactionPlugin
import io.mpos.shared.provider.DefaultProvider
import io.mpos.shared.transactionprovider.DefaultAccessoryModule
import io.mpos.shared.updatecheck.ExecutorConfig
import io.mpos.shared.updatecheck.PeriodicalUpdateRunner
import io.mpos.transactionprovider.AccessoryConnectListener
import io.mpos.transactionprovider.AccessoryDisconnectListener2
import io.mpos.transactionprovider.AccessoryProcess
import io.mpos.transactionprovider.AccessoryProcessDetails
import io.mpos.transactionprovider.AccessoryProcessDetailsState
import io.mpos.transactionprovider.AccessoryUpdateListener
import java.util.concurrent.CountDownLatch
import java.util.concurrent.ScheduledExecutorService
import java.util.concurrent.TimeUnit

/**
 * Runs the accessory update on a schedule: after executorConfig.delay and then every
 * executorConfig.period, each accessory of the configuration is connected, updated and
 * disconnected again. An accessory is skipped while a transaction or another accessory process is
 * running or while it is already being updated; a failed connect is retried
 * executorConfig.connectionRetries times, executorConfig.connectionRetryDelay apart.
 */
internal class AccessoryUpdateRunner(
    private val provider: DefaultProvider,
    private val accessoryModule: DefaultAccessoryModule,
    private val executorService: ScheduledExecutorService,
    private val executorConfig: ExecutorConfig,
    private val transactionPlugin: TransactionPlugin,
    private val accessoryUpdateTrackerPlugin: AccessoryUpdateTracker
) : PeriodicalUpdateRunner {

    override fun start() {
        // Both delay and period are read as milliseconds; with a fixed rate, a run that lasts
        // longer than the period makes the next one start late rather than overlap it.
        executorService.scheduleAtFixedRate({ runUpdates() }, executorConfig.delay, executorConfig.period, TimeUnit.MILLISECONDS)
    }

    override fun stop() {
        executorService.shutdownNow()
    }

    private fun runUpdates() {
        executorConfig.accessoryParameters.forEach { parameters ->
            if (isBusy() || accessoryUpdateTrackerPlugin.isUpdating(parameters)) {
                logInfo(TAG, "skipping scheduled update of ${parameters.accessoryFamily}: busy")
            } else {
                updateWithRetries(parameters)
            }
        }
    }

    /**
     * Scans the shared tracker list under its lock; an entry whose get() returns null or whose
     * isOngoing is false counts as idle, so the result is true only if some tracked transaction is
     * ongoing.
     */
    private fun isBusy(): Boolean = synchronized(transactionPlugin.transactionTrackers) {
        transactionPlugin.transactionTrackers.any { it.get()?.isOngoing == true }
    }

    private fun updateWithRetries(parameters: AccessoryParameters) {
        // The range is inclusive, so there is one first attempt plus connectionRetries retries:
        // with connectionRetries = 2, connect is tried at most three times, with a
        // connectionRetryDelay pause after each failed try.
        for (attempt in 0..executorConfig.connectionRetries) {
            val accessory = connect(parameters)
            if (accessory != null) {
                // The tracker is marked only once a connection exists; the finally block clears it
                // and disconnects even if update throws, so later runs do not keep skipping these
                // parameters.
                accessoryUpdateTrackerPlugin.markUpdating(parameters)
                try {
                    update(accessory)
                } finally {
                    accessoryUpdateTrackerPlugin.markNotUpdating(parameters)
                    disconnect(accessory)
                }
                return
            }
            Thread.sleep(executorConfig.connectionRetryDelay)
        }
        logInfo(TAG, "scheduled update of ${parameters.accessoryFamily} gave up after ${executorConfig.connectionRetries} retries")
    }

    private fun connect(parameters: AccessoryParameters): Accessory? {
        val done = CountDownLatch(1)
        var connected: Accessory? = null
        accessoryModule.connectToAccessoryWithoutReconnection(parameters, object : AccessoryConnectListener {
            override fun onStatusChanged(process: AccessoryProcess, accessory: Accessory?, details: AccessoryProcessDetails) {}

            override fun onCompleted(process: AccessoryProcess, accessory: Accessory?, details: AccessoryProcessDetails) {
                // Only a COMPLETED outcome yields an accessory; any other final state leaves
                // connected null, which the caller counts as a failed attempt. The latch is
                // released either way.
                if (details.state == AccessoryProcessDetailsState.COMPLETED) {
                    connected = accessory
                }
                done.countDown()
            }
        })
        // The write to connected in the callback happens before await returns, as CountDownLatch
        // guarantees, so the value read next is the one set in onCompleted.
        done.await()
        return connected
    }

    private fun update(accessory: Accessory) {
        val done = CountDownLatch(1)
        accessoryModule.updateAccessory(accessory, object : AccessoryUpdateListener {
            override fun onStatusChanged(process: AccessoryProcess, accessory: Accessory?, details: AccessoryProcessDetails) {}

            override fun onCompleted(process: AccessoryProcess, accessory: Accessory?, details: AccessoryProcessDetails) {
                logInfo(TAG, "scheduled update completed: ${details.state}")
                done.countDown()
            }
        })
        done.await()
    }

    private fun disconnect(accessory: Accessory) {
        val done = CountDownLatch(1)
        accessoryModule.disconnectFromAccessory(accessory, object : AccessoryDisconnectListener2 {
            override fun onStatusChanged(process: AccessoryProcess, accessory: Accessory?, details: AccessoryProcessDetails) {}

            override fun onCompleted(process: AccessoryProcess, accessory: Accessory?, details: AccessoryProcessDetails) {
                // The disconnect outcome is ignored; waiting only keeps the next accessory's
                // connect from starting before this disconnect has finished.
                done.countDown()
            }
        })
        done.await()
    }

    private companion object {
        const val TAG = "AccessoryUpdateRunner"
    }
}
