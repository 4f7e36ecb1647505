/*
 * Defines the request to start a transaction on an accessory, carrying the provider mode, merchant
 * id, transaction parameters and accessory parameters.
 */
package io.mpos.core.common.obfuscated

import io.mpos.accessories.parameters.AccessoryParameters
import io.mpos.provider.ProviderMode
import io.mpos.transactions.parameters.TransactionParameters

sealed class TransactionAccessoryRequest {

    sealed class Request2 {
        data class StartTransaction(
            val providerMode: ProviderMode,
            val merchantId: String,
            val transactionParameters: TransactionParameters,
            val accessoryParameters: AccessoryParameters
        ) : TransactionAccessoryRequest()

    }
}
