/*
 * Picks the default configuration for a workflow type. MOTO gets a built configuration with all
 * flags false, and every other type gets a SimpleWorkflowConfiguration.
 */
@file:JvmName("WorkflowConfigurationKt")

package io.mpos.transactions.parameters

import io.mpos.transactions.TransactionWorkflowType

fun defaultWorkflowConfiguration(
    workflowType: TransactionWorkflowType
) : WorkflowConfiguration {
    return when (workflowType) {
        TransactionWorkflowType.MOTO -> WorkflowConfiguration.Builder().moto().build()
        else -> SimpleWorkflowConfiguration(workflowType)
    }
}
