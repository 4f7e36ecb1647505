package io.mpos.shared.updatecheck

import io.mpos.accessories.parameters.AccessoryParameters
import kotlin.math.max

/**
 * Default configuration values for the scheduled update process. These are used in cases where no
 * values were provided, or the provided values were too low (to reduce processing overhead).
 */
private const val DEFAULT_PERIOD: Long = 1800000
/**
 * Serves as a minimum as well as a default for the initial delay.
 */
private const val DEFAULT_ACCESSORY_DELAY: Long = 600000

/**
 * Attempt parameters, defines how many times during one scheduled update should be attempted to run
 * the executor task in case it fails (Usually when accessory is not available at the time).
 */
private const val CONNECTION_RETRIES: Int = 3

/**
 * Delay between retries in milliseconds
 */
private const val CONNECTION_RETRY_DELAY: Long = 5000

/**
 * Data class to be passed in when starting a scheduled update runner. Used to configure the execution
 * intervals of the task.
 *
 * @property accessoryParameters  The [AccessoryParameters] of the device to run updates for.
 * @property period               Minimum delay in milliseconds between each update execution.
 * @property delay                Time in milliseconds between the start of the process and the first execution.
 */
class ExecutorConfig @JvmOverloads constructor(val accessoryParameters: List<AccessoryParameters>,
                     period: Long,
                     delay: Long,
                     val connectionRetries: Int = CONNECTION_RETRIES,
                     val connectionRetryDelay: Long = CONNECTION_RETRY_DELAY) {

    /**
     * Set in init from the clamped constructor arguments, not the raw ones.
     */
    val period: Long
    val delay: Long

    init {
        // Values below the defaults are raised to them, so the period is never under 1800000 ms
        // and a zero or negative input gets the default.
        this.period = max(period, DEFAULT_PERIOD)
        // The same floor applies to the first execution, which is never sooner than 600000 ms
        // after start.
        this.delay = max(delay, DEFAULT_ACCESSORY_DELAY)
    }
}
