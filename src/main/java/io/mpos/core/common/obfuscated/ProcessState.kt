/*
 * Models printing work: an Idle marker with no id, plus three requests that carry an id (print a
 * layout, print a transaction receipt, abort). The queue in State is typed ProcessStateWithId, so
 * only the id-carrying requests can be queued, and Idle cannot be.
 */
package io.mpos.core.common.obfuscated

sealed class ProcessState {

    sealed class ProcessStateWithoutId : ProcessState() {
        object Idle : ProcessState()
    }

    sealed class ProcessStateWithId(open val processId: String) : ProcessState() {
        data class PrintReceiptLayout(override val processId: String) : ProcessStateWithId(processId)
        data class PrintTransactionReceipt(
            val transactionId: String,
            override val processId: String,
            val receiptType: ReceiptCopyType,
            val isDuplicate: Boolean
        ) : ProcessStateWithId(processId)

        data class Abort(override val processId: String) : ProcessStateWithId(processId)
    }
}
