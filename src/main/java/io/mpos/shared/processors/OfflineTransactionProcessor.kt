/*
 * Marks offline processors; adds no members to TransactionProcessor.
 */
package io.mpos.shared.processors

interface OfflineTransactionProcessor : TransactionProcessor {

}
