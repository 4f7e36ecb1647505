/*
 * Runs a request queue for subclasses: sendRequest launches a coroutine that hands each request to
 * a channel, and one loop started at construction awaits handleRequest for each before taking the
 * next. Subclasses publish results through sendResponse into a broadcast channel, and each
 * responses() call opens its own subscription.
 */
package io.mpos.feature

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.channels.BroadcastChannel
import kotlinx.coroutines.channels.Channel
import kotlinx.coroutines.channels.ReceiveChannel
import kotlinx.coroutines.launch

abstract class BaseGateway<REQ : Any, RES : Any>(
    private val scope: CoroutineScope,
    protected val tag: String
) : Gateway<REQ, RES> {

    /**
     * Unbuffered, so each launched send waits until the loop takes the request.
     */
    private val requests = Channel<REQ>()
    private val responses = BroadcastChannel<RES>(Channel.BUFFERED)

    init {
        // Processes queued requests one after another
        scope.launch {
            for (request in requests) {
                tag devLog "REQ: $request"
                handleRequest(request)
            }
        }
    }

    protected abstract suspend fun handleRequest(request: REQ)

    override fun responses(): ReceiveChannel<RES> = responses.openSubscription()

    override fun sendRequest(request: REQ) {
        scope.launch {
            requests.send(request)
        }
    }

    protected fun sendResponse(response: RES) {
        scope.launch {
            tag devLog "RES: $response"
            responses.send(response)
        }
    }
}
