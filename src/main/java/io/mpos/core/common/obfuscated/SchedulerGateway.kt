/*
 * Acts as a timer for the metrics feature: each request is a delay in milliseconds, after which a
 * DelayFinished response is sent.
 */
package io.mpos.core.common.obfuscated

import io.mpos.feature.BaseGateway
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.delay

internal class SchedulerGateway(
    coroutineScope: CoroutineScope
) : BaseGateway<Long, GatewayResponse.DelayFinished>(coroutineScope, "SchedulerGateway") {
    override suspend fun handleRequest(request: Long) {
        delayAndRespond(delayMillis = request)
    }

    private suspend fun delayAndRespond(delayMillis: Long) {
        // Suspends without blocking a thread; cancellation during the wait skips the response.
        delay(delayMillis)

        sendResponse(GatewayResponse.DelayFinished)
    }
}
