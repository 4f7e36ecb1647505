/*
 * Supplies empty handlers for the four accessory communication events, so a subclass can override
 * only the events it cares about and ignore the rest.
 */
package io.mpos.core.common.obfuscated

import io.mpos.accessories.Accessory
import io.mpos.shared.accessories.AccessoryCommunicationPlugins

/**
 * Left open for subclassing; the byte arrays given to the sent and received callbacks are neither
 * read nor kept.
 */
internal open class CommunicationListenerStub : AccessoryCommunicationPlugins.CommunicationListener {
    override fun onCommandSent(accessory: Accessory, data: ByteArray) {

    }

    override fun onConnect(accessory: Accessory) {

    }

    override fun onDisconnected(accessory: Accessory) {

    }

    override fun onResponseReceived(accessory: Accessory, data: ByteArray) {

    }

}
