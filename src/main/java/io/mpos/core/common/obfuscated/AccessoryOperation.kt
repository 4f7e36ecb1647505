package io.mpos.core.common.obfuscated

import io.mpos.shared.accessories.payment.AbstractPaymentAccessory
import io.mpos.transactions.Transaction

/**
 * The operations the accessory gateway of the new payment feature executes. Starting the setup
 * subscribes to accessory disconnects; the others run in the gateway's scope and answer with
 * accessory events.
 */
sealed class AccessoryOperation {

    /**
     * Identifies the request an operation answers, so its event can be matched to it.
     */
    data class RequestDetails(private val id: String) {
        /**
         * Two RequestDetails with the same id are equal, so an event can be matched to its request
         * by value.
         */
        fun id(): String = id
    }

    /**
     * The accessory an operation concerns.
     */
    data class OperationInfo(private val accessoryId: String) {
        fun accessoryId(): String = accessoryId
    }

    /**
     * How long to wait before an operation's delayed event is published.
     */
    data class DelayPolicy(
        private val delayLevel: DelayLevel,
        private val accessoryId: String,
        private val operationId: String
    ) {
        /**
         * Selects how long the delayed event of the named accessory and operation waits.
         */
        enum class DelayLevel {
            DEFAULT,
            SHORT,
            LONG
        }

        fun delayLevel(): DelayLevel = delayLevel

        fun accessoryId(): String = accessoryId

        fun operationId(): String = operationId
    }

    /**
     * Carries no data, so one instance serves every setup start.
     */
    object StartSetupOperation : AccessoryOperation()

    /**
     * Both the identifier and the transaction travel with the request; requestDetails ties the
     * answering event to it.
     */
    data class BeginTransactionOperation(
        val transactionId: String,
        val transaction: Transaction,
        val requestDetails: RequestDetails
    ) : AccessoryOperation()

    data class EndTransactionOperation(
        val transactionId: String,
        val transaction: Transaction,
        val requestDetails: RequestDetails
    ) : AccessoryOperation()

    object UnregisterOperation : AccessoryOperation()

    /**
     * Carries its own RequestDetails so the answering event can be matched.
     */
    data class AccessoryStoreOperation(
        val accessory: AbstractPaymentAccessory,
        val requestDetails: RequestDetails
    ) : AccessoryOperation()
}

/**
 * These aliases let callers name the operations without the AccessoryOperation prefix.
 */
typealias StartSetupOperation = AccessoryOperation.StartSetupOperation

typealias BeginTransactionOperation = AccessoryOperation.BeginTransactionOperation

typealias EndTransactionOperation = AccessoryOperation.EndTransactionOperation

typealias UnregisterOperation = AccessoryOperation.UnregisterOperation

typealias AccessoryStoreOperation = AccessoryOperation.AccessoryStoreOperation
