/*
 * Suspending contract for connecting or disconnecting an accessory by id and for cancelling or
 * completing a process by id.
 */
package io.mpos.core.common.obfuscated

internal interface AccessoryConnector {
    suspend fun disconnect()
    suspend fun connect(accessoryId: String)

    suspend fun cancel(processId: String)
    suspend fun complete(processId: String)
}
