/*
 * Implements the TransactionProvider entry point on top of a PaymentFeature, a shared transaction
 * memory cache and a coroutine scope given at construction. The startTransaction overload that
 * takes transaction process parameters sends a StartTransaction request to the feature and returns
 * a ProviderTransactionProcess at once. It also launches a collector on the boundary scope. For
 * each emitted state, the collector looks up the cached request by transaction id and reports
 * status changes, registration and completion to the listener. ProviderTransactionProcess reads
 * the same feature and cache through this instance, so the two agree on the current transaction.
 * The receipt-printing overloads without a duplicate flag pass false to their four-argument forms.
 */
package io.mpos.core.common.obfuscated

import io.mpos.core.common.obfuscated.TransactionAccessoryRequest.Request2.StartTransaction
import io.mpos.core.common.obfuscated.payment.State.TransactionStatus2.*
import io.mpos.accessories.components.barcode.StartScanParameters
import io.mpos.accessories.parameters.AccessoryParameters
import io.mpos.cache.MemoryCache
import io.mpos.platform.LocalizationToolbox
import io.mpos.provider.ProviderMode
import io.mpos.transactionprovider.AccessibilityModule
import io.mpos.transactionprovider.AccessoryModule
import io.mpos.transactionprovider.BarcodeScanProcess
import io.mpos.transactionprovider.BarcodeScanProcessListener
import io.mpos.transactionprovider.BasicTransactionProcessListener
import io.mpos.transactionprovider.BasicTransactionProcessWithRegistrationListener
import io.mpos.transactionprovider.CardProcess
import io.mpos.transactionprovider.PrintingProcess
import io.mpos.transactionprovider.PrintingProcessListener
import io.mpos.transactionprovider.ReadCardProcessListener
import io.mpos.transactionprovider.TransactionModule
import io.mpos.transactionprovider.TransactionProcess
import io.mpos.transactionprovider.TransactionProcessDetails
import io.mpos.transactionprovider.TransactionProcessListener
import io.mpos.transactionprovider.TransactionProcessWithRegistrationListener
import io.mpos.transactionprovider.TransactionProvider
import io.mpos.transactionprovider.configuration.SynchronizeConfigurationProcessListener
import io.mpos.transactionprovider.offline.OfflineModule
import io.mpos.transactionprovider.processparameters.TransactionProcessParameters
import io.mpos.transactions.account.AccountParameters
import io.mpos.transactions.parameters.TransactionParameters
import io.mpos.transactions.receipts.PrintLayout
import io.mpos.utils.exhaustive

import java.util.Locale

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.flow.transformWhile
import kotlinx.coroutines.launch

/**
 * providerMode and merchantId are fixed here and go into every StartTransaction request. feature
 * and transactionMemCache are internal so ProviderTransactionProcess can read the current state
 * and cached requests. boundaryScope owns the state-collecting coroutines, so cancelling that
 * scope also stops their listener callbacks.
 */
class TransactionProviderImpl internal constructor(
    private val providerMode: ProviderMode,
    private val merchantId: String,
    internal val feature: PaymentFeature,
    internal val transactionMemCache: MemoryCache<String, TransactionRequest3>,
    private val boundaryScope: CoroutineScope,
) : TransactionProvider {
    override fun getLocalizationToolbox(): LocalizationToolbox =
        TODO("Not yet implemented")
    override fun getMerchantIdentifier(): String =
        TODO("Not yet implemented")
    override fun getAccessibilityModule(): AccessibilityModule =
        TODO("Not yet implemented")
    override fun getAccessoryModule(): AccessoryModule =
        TODO("Not yet implemented")
    override fun getOfflineModule(): OfflineModule =
        TODO("Not yet implemented")
    override fun getTransactionModule(): TransactionModule =
        TODO("Not yet implemented")

    override fun amendTransaction(
        transactionParameters: TransactionParameters,
        listener: BasicTransactionProcessListener
    ): TransactionProcess {
        TODO("Not yet implemented")
    }

    override fun customPrint(
        printLayout: PrintLayout,
        accessoryParameters: AccessoryParameters,
        listener: PrintingProcessListener
    ): PrintingProcess {
        TODO("Not yet implemented")
    }

    /**
     * Prints an original, not a duplicate: delegates to the four-argument overload below with
     * isDuplicate set to false.
     */
    override fun printCustomerReceiptForTransaction(
        transactionIdentifier: String,
        accessoryParameters: AccessoryParameters,
        listener: PrintingProcessListener
    ): PrintingProcess {
        return printCustomerReceiptForTransaction(
            transactionIdentifier,
            accessoryParameters,
            listener,
            false,
        )
    }

    override fun printCustomerReceiptForTransaction(
        transactionIdentifier: String,
        accessoryParameters: AccessoryParameters,
        listener: PrintingProcessListener,
        isDuplicate: Boolean
    ): PrintingProcess {
        TODO("Not yet implemented")
    }

    /**
     * Same pattern as the customer receipt: delegates to the four-argument overload with
     * isDuplicate set to false.
     */
    override fun printMerchantReceiptForTransaction(
        transactionIdentifier: String,
        accessoryParameters: AccessoryParameters,
        listener: PrintingProcessListener
    ): PrintingProcess {
        return printMerchantReceiptForTransaction(
            transactionIdentifier,
            accessoryParameters,
            listener,
            false,
        )
    }

    override fun printMerchantReceiptForTransaction(
        transactionIdentifier: String,
        accessoryParameters: AccessoryParameters,
        listener: PrintingProcessListener,
        isDuplicate: Boolean
    ): PrintingProcess {
        TODO("Not yet implemented")
    }

    override fun readCard(
        accessoryParameters: AccessoryParameters,
        listener: ReadCardProcessListener
    ): CardProcess {
        TODO("Not yet implemented")
    }

    override fun setLocale(locale: Locale) {
        TODO("Not yet implemented")
    }

    override fun setMaxReceiptLineLength(maxReceiptLineLength: Int) {
        // Intentionally a no-op.
    }

    override fun setMerchantCredentials(
        providerMode: ProviderMode,
        merchantIdentifier: String,
        merchantSecret: String
    ) {
        TODO("Not yet implemented")
    }

    override fun setMerchantCredentials(merchantIdentifier: String, merchantSecret: String) {
        TODO("Not yet implemented")
    }

    override fun startBarcodeScan(
        accessoryParameters: AccessoryParameters,
        startScanParameters: StartScanParameters,
        listener: BarcodeScanProcessListener
    ): BarcodeScanProcess {
        TODO("Not yet implemented")
    }

    override fun startTransaction(
        transactionParameters: TransactionParameters,
        accessoryParameters: AccessoryParameters,
        listener: TransactionProcessWithRegistrationListener
    ): TransactionProcess {
        TODO("Not yet implemented")
    }

    /**
     * Returns before any state arrives. Listener callbacks come later from the coroutine launched
     * on boundaryScope, on whatever thread that scope's dispatcher uses.
     */
    override fun startTransaction(
        transactionParameters: TransactionParameters,
        accessoryParameters: AccessoryParameters,
        transactionProcessParameters: TransactionProcessParameters,
        listener: TransactionProcessWithRegistrationListener
    ): TransactionProcess {
        // The request pairs the constructor's providerMode and merchantId with the caller's
        // transaction and accessory parameters. Progress is then reported back through
        // feature.states, not through this call.
        feature.send(
            StartTransaction(
                providerMode,
                merchantId,
                transactionParameters,
                accessoryParameters,
            )
        )
        // One process object is created per call and passed to every callback below, so listeners
        // receive the same instance that this method returns.
        val processInstance = ProviderTransactionProcess(this)
        boundaryScope.launch {
            // Forward every state, stopping after the first one with InitialStatus.
            feature.states.transformWhile {
                emit(it)
                // transformWhile emits first and tests second, so the InitialStatus state is still
                // collected and reaches onCompleted before the flow stops. Example: the states
                // Pending, Authorized, Approved, Initial give nothing, then onStatusChanged and
                // onRegistered, then onStatusChanged, then onCompleted, and the coroutine ends.
                it.transactionStatus !is InitialStatus
            }
                .collect { state ->
                    val request: TransactionRequest3? = transactionMemCache.getSafe(state.transactionId)
                    val details: TransactionProcessDetails = state.toTransactionProcess()
                    // Reading exhaustive off the when makes it an expression, which makes the
                    // compiler require a branch for every transaction status. A new status
                    // therefore has to be placed in one of these groups.
                    when (state.transactionStatus) {
                        PendingStatus -> {
                            // Pending states are not reported to the listener.
                        }

                        ApprovedStatus,
                        CapturedStatus,
                        DeclinedStatus,
                        FailedStatus,
                        RefundedStatus,
                        ReversedStatus -> {
                            listener.onStatusChanged(processInstance, request?.toDefaultTransaction(), details)
                        }

                        // An authorized state is reported twice, as a status change and then as
                        // registration, so onRegistered always follows onStatusChanged for the
                        // same state.
                        AuthorizedStatus -> {
                            listener.onStatusChanged(processInstance, request?.toDefaultTransaction(), details)
                            listener.onRegistered(processInstance, request?.toDefaultTransaction())
                        }

                        // Both cases call onCompleted, but only InitialStatus ends collection. A
                        // VoidedStatus state reaches onCompleted while the loop keeps running, so
                        // a later Initial state calls onCompleted again.
                        InitialStatus,
                        is VoidedStatus -> {
                            listener.onCompleted(processInstance, request?.toDefaultTransaction(), details)
                        }
                    }.exhaustive
                }
        }

        // The caller gets the same object the listener will receive, and may hold it before the
        // first state is collected.
        return processInstance
    }

    override fun startTransaction(
        transactionParameters: TransactionParameters,
        accountParameters: AccountParameters,
        listener: BasicTransactionProcessWithRegistrationListener
    ): TransactionProcess {
        TODO("Not yet implemented")
    }

    override fun startTransaction(
        sessionIdentifier: String,
        accessoryParameters: AccessoryParameters,
        listener: TransactionProcessListener
    ): TransactionProcess {
        TODO("Not yet implemented")
    }

    override fun startTransaction(
        sessionIdentifier: String,
        accessoryParameters: AccessoryParameters,
        transactionProcessParameters: TransactionProcessParameters,
        listener: TransactionProcessListener
    ): TransactionProcess {
        TODO("Not yet implemented")
    }

    override fun startTransaction(
        sessionIdentifier: String,
        accountParameters: AccountParameters,
        listener: BasicTransactionProcessWithRegistrationListener
    ): TransactionProcess {
        TODO("Not yet implemented")
    }

    override fun synchronizeConfiguration(listener: SynchronizeConfigurationProcessListener) {
        TODO("Not yet implemented")
    }


}
