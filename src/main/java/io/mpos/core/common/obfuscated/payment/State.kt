/*
 * Holds one payment's state as a single value: the terminal link, the transaction id and
 * parameters, the merchant and provider mode, the fallback and abort flags, the detected card
 * interface, the status and a workflow graph. Kotlin evaluates default arguments on each
 * constructor call that omits them, so each new State gets its own graph from
 * createDefaultWorkflow. copy() keeps the current graph unless a new one is passed.
 */
package io.mpos.core.common.obfuscated.payment

import io.mpos.core.common.obfuscated.createDefaultWorkflow
import io.mpos.core.common.obfuscated.WorkflowGraph
import io.mpos.provider.ProviderMode
import io.mpos.shared.accessories.modules.AbstractCardProcessingModule
import io.mpos.transactions.TransactionStatusDetailsCodes
import io.mpos.transactions.parameters.TransactionParameters

/**
 * Immutable snapshot. Update it with copy(). String fields use "EMPTY" rather than null to mean
 * not set yet.
 */
data class State(
    val accessoryId: String = "EMPTY",
    val terminalConnectionState: ConnectionState = ConnectionState.DISCONNECTED,
    val transactionId: String = "EMPTY",
    val transactionParameters: TransactionParameters? = null,
    val providerMode: ProviderMode = ProviderMode.UNKNOWN,
    val merchantId: String = "EMPTY",
    val inFallback: Boolean = false,
    val transactionStatus: TransactionStatus2 = TransactionStatus2.PendingStatus,
    val isAbortable: Boolean = true,
    val cardTypeDetected: AbstractCardProcessingModule.ActiveInterface? = null,
    val workflowGraph: WorkflowGraph = createDefaultWorkflow()
) {

    /**
     * CONNECTING and DISCONNECTING mark a link that is still changing, and a new State starts
     * DISCONNECTED.
     */
    enum class ConnectionState {
        CONNECTED, CONNECTING, DISCONNECTING, DISCONNECTED
    }

    /**
     * Status of the ongoing transaction as a closed set of states.
     */
    sealed class TransactionStatus2 {
        object InitialStatus : TransactionStatus2()
        object PendingStatus : TransactionStatus2()
        object ApprovedStatus : TransactionStatus2()
        object AuthorizedStatus : TransactionStatus2()
        object CapturedStatus : TransactionStatus2()
        object DeclinedStatus : TransactionStatus2()
        object FailedStatus : TransactionStatus2()
        object RefundedStatus : TransactionStatus2()
        object ReversedStatus : TransactionStatus2()
        /**
         * This is the only status that carries data. As a data class, two voided statuses are
         * equal only when their reasons match, while every other status is a single object.
         */
        data class VoidedStatus(val reason: TransactionStatusDetailsCodes) : TransactionStatus2()
    }
}
