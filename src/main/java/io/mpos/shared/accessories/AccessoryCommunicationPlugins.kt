/*
 * Keeps one process-wide set of communication listeners. Because it is a set, a listener that is
 * registered twice is stored once. getListeners returns a copy, so callers can loop over it while
 * others register or unregister.
 */
package io.mpos.shared.accessories

import io.mpos.accessories.Accessory

import java.util.Collections
import java.util.HashSet

object AccessoryCommunicationPlugins {

    private const val tag = "AccessoryCommunicationPlugins"

    interface CommunicationListener {
        fun onConnect(accessory: Accessory)
        fun onDisconnected(accessory: Accessory)

        fun onCommandSent(accessory: Accessory, data: ByteArray)
        fun onResponseReceived(accessory: Accessory, data: ByteArray)
    }

    private val listeners: MutableSet<CommunicationListener> =
        Collections.synchronizedSet(HashSet<CommunicationListener>())

    @JvmStatic
    fun getListeners(): List<CommunicationListener> {
        // The copy is taken under the set's lock and is not affected by later changes.
        return listeners.toList()
    }

    fun registerListener(communicationListener: CommunicationListener) {
        listeners.add(communicationListener)
    }

    fun unregisterListener(communicationListener: CommunicationListener) {
        listeners.remove(communicationListener)
    }
}
