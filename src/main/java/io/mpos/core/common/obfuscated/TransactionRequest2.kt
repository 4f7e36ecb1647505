/*
 * Models four transaction request kinds as a sealed hierarchy. Each kind carries a merchant id, a
 * provider mode and an accessory id, plus either registration details or an existing transaction
 * id. Because the class is sealed, a when over TransactionRequest2 can cover all four subclasses
 * exhaustively. Being data classes, they get equality and hashing from their constructor fields.
 */
package io.mpos.core.common.obfuscated

import io.mpos.provider.ProviderMode
import io.mpos.transactions.TransactionStatusDetailsCodes

sealed class TransactionRequest2 {
    abstract val merchantId: String
    abstract val providerMode: ProviderMode

    /**
     * Amount and currency are plain strings, so this class does no parsing or rounding and passes
     * them on unchanged.
     */
    data class RegisterTransaction2(override val merchantId: String, override val providerMode: ProviderMode,
                                    val accessoryId: String, val clientTransactionId: String,
                                    val amount: String, val autoCapture: Boolean,
                                    val currency: String, val subject: String): TransactionRequest2() {
        /**
         * Prints the name without the 2 suffix, so logs show RegisterTransaction(...) rather than
         * the generated RegisterTransaction2(...). Keep this field list in step with the
         * constructor.
         */
        override fun toString(): String {
            return "RegisterTransaction(merchantId=$merchantId, providerMode=$providerMode, accessoryId=$accessoryId, " +
                    "clientTransactionId=$clientTransactionId, amount=$amount, autoCapture=$autoCapture, " +
                    "currency=$currency, subject=$subject)"
        }
    }

    /**
     * No toString override is needed here, because the generated one already prints
     * ExecuteTransaction with every field.
     */
    data class ExecuteTransaction(override val merchantId: String, override val providerMode: ProviderMode,
                                  val accessoryId: String, val transactionId: String): TransactionRequest2()

    data class FinalizeTransaction2(override val merchantId: String, override val providerMode: ProviderMode,
                                   val accessoryId: String, val transactionId: String): TransactionRequest2() {
        override fun toString(): String {
            return "FinalizeTransaction(merchantId=$merchantId, providerMode=$providerMode, accessoryId=$accessoryId, " +
                    "transactionId=$transactionId)"
        }
    }

    data class VoidTransaction2(override val merchantId: String, override val providerMode: ProviderMode,
                               val accessoryId: String, val transactionId: String,
                                val voidReason: TransactionStatusDetailsCodes): TransactionRequest2() {
        override fun toString(): String {
            return "VoidTransaction(merchantId=$merchantId, providerMode=$providerMode, accessoryId=$accessoryId, " +
                    "transactionId=$transactionId, voidReason=$voidReason)"
        }
    }

}
