/*
 * Turns accessory operations into cache updates and published events. execute dispatches on the
 * operation type. Setup registers a disconnect listener with the communication plugins, and
 * unregister removes it. Begin and end of a transaction write and then amend a PaymentDetails2
 * entry keyed by transaction id, and store operations cache the accessory under its serial number.
 * The caching and publishing run in coroutines on the injected scope, so execute returns before
 * they finish. Both caches and the publish callback are shared with the inner listener classes,
 * which remove disconnected accessories and emit removal or delayed events.
 */
package io.mpos.core.common.obfuscated

import io.mpos.accessories.Accessory
import io.mpos.cache.MemoryCache
import io.mpos.core.common.obfuscated.AccessoryEvent.AccessoryRemovedEvent
import io.mpos.core.common.obfuscated.AccessoryEvent.ChangeEvent
import io.mpos.core.common.obfuscated.AccessoryEvent.DelayedEvent
import io.mpos.core.common.obfuscated.AccessoryEvent.PaymentEvent.PaymentCompletedEvent
import io.mpos.core.common.obfuscated.AccessoryEvent.PaymentEvent.PaymentStartedEvent
import io.mpos.core.common.obfuscated.AccessoryOperation.DelayPolicy
import io.mpos.core.common.obfuscated.AccessoryOperation.DelayPolicy.DelayLevel
import io.mpos.core.common.obfuscated.AccessoryOperation.OperationInfo
import io.mpos.core.common.obfuscated.AccessoryOperation.RequestDetails
import io.mpos.errors.MposError
import io.mpos.shared.accessories.AccessoryCommunicationPlugins
import io.mpos.shared.accessories.modules.listener.GenericOperationSuccessFailureListener
import io.mpos.shared.accessories.payment.AbstractPaymentAccessory
import io.mpos.shared.communicationmodules.SuccessFailureListener
import io.mpos.shared.paymentdetails.DefaultPaymentDetails
import io.mpos.shared.transactions.DefaultTransaction
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

internal class AccessoryGatewayImpl(
    private val accessoryCache: MemoryCache<String, AbstractPaymentAccessory>,
    private val paymentDetailsCache: MemoryCache<String, PaymentDetails2>,
    private val scope: CoroutineScope,
    private val publish: (AccessoryEvent) -> Unit,
) : AccessoryGateway {

    /**
     * A single listener instance is kept so that unregister removes the same object that subscribe
     * registered.
     */
    private val communicationListener = AccessoryDisconnectListener()

    /*
        Here we either do immediate execution of operation, or try to launch a coroutine, depending on the type of the
        operation.
     */
    override suspend fun execute(operation: AccessoryOperation) {
        // subscribe runs inline, while the other four branches start a coroutine on scope and
        // return at once, so callers cannot await their cache writes or events.
        when (operation) {
            is StartSetupOperation -> subscribe()
            is BeginTransactionOperation -> createPaymentEntry(operation)
            is EndTransactionOperation -> updatePaymentDetails(operation)
            is UnregisterOperation -> scope.launch {
                unregister()
            }
            is AccessoryStoreOperation -> scope.launch {
                storeSerial(operation)
            }
        }
    }

    private fun subscribe() {
        AccessoryCommunicationPlugins.registerListener(communicationListener)
    }

    private fun createPaymentEntry(operation: BeginTransactionOperation) {
        scope.launch {
            // The transaction is cast to DefaultTransaction inside the launched coroutine, so a
            // transaction of another type fails there with ClassCastException rather than in
            // execute.
            runCreateEntry(
                transactionId = operation.transactionId,
                transaction = operation.transaction as DefaultTransaction,
                requestId = operation.requestDetails.id()
            )
        }
    }

    private fun updatePaymentDetails(operation: EndTransactionOperation) {
        scope.launch {
            runUpdateDetails(
                transactionId = operation.transactionId,
                transaction = operation.transaction as DefaultTransaction,
                requestId = operation.requestDetails.id()
            )
        }
    }

    private suspend fun unregister() {
        AccessoryCommunicationPlugins.unregisterListener(communicationListener)
    }

    private suspend fun storeSerial(operation: AccessoryOperation.AccessoryStoreOperation) {
        runStoreSerial(
            accessory = operation.accessory,
            details = operation.requestDetails
        )
    }

    /**
     * Builds the first cache entry from the transaction's payment details. The source is mapped
     * through PaymentDetailsSourceMapper, verification and scheme are stored as strings, and the
     * data value goes in as the last field. Only after the entry is stored is PaymentStartedEvent
     * published with the request id.
     */
    private suspend fun runCreateEntry(
        transactionId: String,
        transaction: DefaultTransaction,
        requestId: String
    ) {
        val source = PaymentDetailsSourceMapper.toSourceType(transaction.paymentDetails?.source)
        val data = (transaction.paymentDetails as DefaultPaymentDetails).data
        val verification = (transaction.paymentDetails as DefaultPaymentDetails).customerVerificationDetailed.toString()
        val scheme = transaction.paymentDetails.scheme.toString()

        paymentDetailsCache.putSafe(
            transactionId,
            PaymentDetails2(transactionId, scheme, verification, source, data)
        )
        publish(PaymentStartedEvent(requestId, transactionId))
    }

    /**
     * Expects an entry stored earlier by runCreateEntry under the same transactionId, otherwise
     * the non-null assertion throws. Because begin and end each launch their own coroutine, the
     * begin coroutine must have completed first. Only allData is replaced, and the previously
     * stored source is reused in PaymentCompletedEvent.
     */
    private suspend fun runUpdateDetails(
        transactionId: String,
        transaction: DefaultTransaction,
        requestId: String
    ) {
        val transactionStub = paymentDetailsCache.getSafe(transactionId)!!

        paymentDetailsCache.putSafe(
            transactionId,
            transactionStub.copy(
                allData = (transaction.paymentDetails as DefaultPaymentDetails).data
            )
        )
        publish(PaymentCompletedEvent(requestId, transactionId, transactionStub.source))
    }

    private suspend fun runStoreSerial(
        accessory: AbstractPaymentAccessory,
        details: RequestDetails
    ) {
        // The serial number is the cache key, matching the key that onDisconnected later removes,
        // and it is also the id carried by ChangeEvent.
        val serial = accessory.accessoryDetails.serialNumber
        accessoryCache.putSafe(serial, accessory)
        publish(
            ChangeEvent(
                details.id(),
                serial
            )
        )
    }

    private inner class AccessoryDisconnectListener : CommunicationListenerStub() {
        override fun onDisconnected(accessory: Accessory) {
            // Removal runs in a coroutine so the plugin callback returns immediately; the entry is
            // found by the same serial that runStoreSerial used as key.
            scope.launch {
                val id = accessory.accessoryDetails.serialNumber
                accessoryCache.removeSafe(id)
                publish(AccessoryRemovedEvent(id))
            }
        }
    }

    private inner class GenericOperationListener(
        private val delayPolicy: DelayPolicy
    ) : GenericOperationSuccessFailureListener<Any?, Any?> {

        override fun onOperationFailure(operation: Any?, error: MposError) {
            TODO("Not yet implemented")
        }

        override fun onOperationSuccess(operation: Any?, result: Any?) {
            scope.launch {
                // The delay is in milliseconds by level: DEFAULT publishes without waiting, SHORT
                // after 1,000 ms and LONG after 3,000 ms.
                delay(
                    when (delayPolicy.delayLevel()) {
                        DelayLevel.DEFAULT -> 0
                        DelayLevel.SHORT -> 1_000
                        DelayLevel.LONG -> 3_000
                    }
                )
                publish(
                    DelayedEvent(delayPolicy.accessoryId(), delayPolicy.operationId())
                )
            }
        }
    }

    private inner class OperationResultListener(private val operationInfo: OperationInfo) : SuccessFailureListener {
        override fun onFailure(mposError: MposError?) {
            TODO("Not yet implemented")
        }

        override fun onSuccess(obj: Any?) {
            // Success publishes a removal event for the accessory in operationInfo, but does not
            // touch accessoryCache.
            publish(AccessoryRemovedEvent(operationInfo.accessoryId()))
        }
    }
}
