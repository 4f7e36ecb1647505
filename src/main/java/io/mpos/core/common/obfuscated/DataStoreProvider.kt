/*
 * Groups the transaction, configuration and metrics stores behind one accessor.
 */
package io.mpos.core.common.obfuscated

interface DataStoreProvider {

    val transactionStore: TransactionStore

    val configurationStore: ConfigurationStore

    val metricsStore: MetricsStore

}
