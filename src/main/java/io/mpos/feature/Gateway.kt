/*
 * Declares a gateway that accepts requests and emits responses through a channel.
 */
package io.mpos.feature

import kotlinx.coroutines.channels.ReceiveChannel

interface Gateway<in REQ, out RES> {

    fun sendRequest(request: REQ)

    /**
     * sendRequest returns nothing, so responses can only be read from this channel.
     */
    fun responses(): ReceiveChannel<RES>
}
