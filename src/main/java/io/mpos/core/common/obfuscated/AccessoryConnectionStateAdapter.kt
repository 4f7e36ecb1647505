/*
 * Gives single-use connection listeners a base in which a subclass overrides only the callbacks
 * its own operation waits for. Any other callback reaching a registered subclass throws
 * IllegalStateException from inside the provider's call, so an unexpected event is not silently
 * dropped.
 */
package io.mpos.core.common.obfuscated

import io.mpos.accessories.Accessory
import io.mpos.errors.MposError
import io.mpos.provider.listener.AccessoryConnectionStateListener

// Base listener: every callback a subclass does not override is treated as unexpected.
abstract class AccessoryConnectionStateAdapter : AccessoryConnectionStateListener {
    override fun onAccessoryCancelConnectFailure(accessory: Accessory?, error: MposError) {
        throw IllegalStateException("Unexpected callback onAccessoryCancelConnectFailure")
    }

    override fun onAccessoryCancelConnectSuccess(accessory: Accessory?) {
        throw IllegalStateException("Unexpected callback onAccessoryCancelConnectSuccess")
    }

    /**
     * Unlike the cancel and disconnect callbacks, connect failure passes no accessory, and connect
     * success passes a non-null one.
     */
    override fun onAccessoryConnectFailure(error: MposError) {
        throw IllegalStateException("Unexpected callback onAccessoryConnectFailure")
    }

    override fun onAccessoryConnectSuccess(accessory: Accessory) {
        throw IllegalStateException("Unexpected callback onAccessoryConnectSuccess")
    }

    override fun onAccessoryDisconnectFailure(accessory: Accessory?, error: MposError) {
        throw IllegalStateException("Unexpected callback onAccessoryDisconnectFailure")
    }

    override fun onAccessoryDisconnectSuccess(accessory: Accessory?) {
        throw IllegalStateException("Unexpected callback onAccessoryDisconnectSuccess")
    }

}
