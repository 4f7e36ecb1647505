/*
 * Records, per accessory, whether an update is in progress, in a concurrent map so threads can set
 * and read the flag without locking; isUpdating logs the accessory family only when it reports
 * true.
 */
package io.mpos.core.common.obfuscated

import io.mpos.accessories.parameters.AccessoryParameters
import io.mpos.logger.logInfo
import java.util.concurrent.ConcurrentHashMap

open class AccessoryUpdateTracker {

    private val updatingDevices: ConcurrentHashMap<AccessoryParameters, Boolean> = ConcurrentHashMap()

    fun markUpdating(accessoryParameters: AccessoryParameters) {
        updatingDevices[accessoryParameters] = true
    }

    fun markNotUpdating(accessoryParameters: AccessoryParameters) {
        updatingDevices[accessoryParameters] = false
    }

    /**
     * An accessory that was never marked and one marked not updating both give false, because only
     * a stored true passes the check.
     */
    fun isUpdating(accessoryParameters: AccessoryParameters): Boolean {
        return if (updatingDevices[accessoryParameters] == true) {
            logInfo("AccessoryUpdateTracker", "There is ongoing Update Process on this device ${accessoryParameters.accessoryFamily}")
            true
        } else {
            false
        }
    }

}
