/*
 * Configuration for a workflow type that has no settings beyond the type itself. Equality and hash
 * code depend only on workflowType, so two instances for the same type are equal and hash alike.
 */
package io.mpos.transactions.parameters

import io.mpos.transactions.TransactionWorkflowType

internal class SimpleWorkflowConfiguration(workflowType: TransactionWorkflowType) : WorkflowConfiguration(workflowType) {

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (javaClass != other?.javaClass) return false

        val configuration: SimpleWorkflowConfiguration? = other as? SimpleWorkflowConfiguration?
        if (workflowType != configuration?.workflowType) return false

        return true
    }

    override fun hashCode(): Int {
        return workflowType.hashCode()
    }
}
