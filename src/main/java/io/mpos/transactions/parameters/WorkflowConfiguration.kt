/*
 * Sealed base that tags every configuration with its workflow type; Builder.moto returns a new
 * MOTO builder.
 */
package io.mpos.transactions.parameters

import io.mpos.transactions.TransactionWorkflowType
import java.io.Serializable

sealed class WorkflowConfiguration(val workflowType: TransactionWorkflowType) : Serializable {
    class Builder {
        fun moto() = MotoWorkflowConfiguration.Builder()
    }
}
