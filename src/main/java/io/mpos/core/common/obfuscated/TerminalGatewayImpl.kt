package io.mpos.core.common.obfuscated

import io.mpos.cache.MemoryCache
import io.mpos.feature.BaseGateway
import io.mpos.platform.PlatformToolkit
import io.mpos.shared.accessories.payment.AbstractPaymentAccessory
import kotlinx.coroutines.CoroutineScope

/**
 * The accessory side of the new payment feature: operations are handed one at a time to an
 * AccessoryGateway over the shared accessory and payment-details caches, and every event it
 * publishes becomes a response of this gateway.
 */
internal class TerminalGatewayImpl(
    platformToolkit: PlatformToolkit,
    accessoryMemCache: MemoryCache<String, AbstractPaymentAccessory>,
    transactionMemCache: MemoryCache<String, TransactionRequest3>,
    paymentDetailsMemCache: MemoryCache<String, PaymentDetails2>,
    scope: CoroutineScope
) : BaseGateway<AccessoryOperation, AccessoryEvent>(scope, "TerminalGateway"), TerminalGateway2 {

    /**
     * sendResponse is the callback, so every event the accessory gateway emits goes out as this
     * gateway's response.
     */
    private val accessoryGateway: AccessoryGateway =
        AccessoryGatewayImpl(accessoryMemCache, paymentDetailsMemCache, scope, ::sendResponse)

    override suspend fun handleRequest(request: AccessoryOperation) {
        // execute is awaited, so this request stays in handling until it returns.
        accessoryGateway.execute(request)
    }
}
