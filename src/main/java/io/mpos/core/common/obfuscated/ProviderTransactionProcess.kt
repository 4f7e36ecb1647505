/*
 * Exposes a running transaction to callers through the TransactionProcess interface, backed by the
 * TransactionProviderImpl that created it. The class keeps no transaction data of its own, only
 * the provider reference. getTransaction reads the feature's current transaction id from the
 * provider and looks that id up in the provider's shared transaction memory cache. It then turns
 * the cached request into a Transaction. The provider hands this same instance to every listener
 * callback, so callers see one process object for the whole transaction.
 */
package io.mpos.core.common.obfuscated

import io.mpos.accessories.Accessory
import io.mpos.feature.currentState
import io.mpos.paymentdetails.ApplicationInformation
import io.mpos.transactionprovider.TransactionProcess
import io.mpos.transactionprovider.TransactionProcessDetails
import io.mpos.transactionprovider.TransactionProcessListener
import io.mpos.transactions.Transaction

import kotlinx.coroutines.runBlocking

class ProviderTransactionProcess(private val provider: TransactionProviderImpl) :
    TransactionProcess {
    override fun canBeAborted(): Boolean {
        TODO("Not yet implemented")
    }

    override fun continueCheckingSavingsSelectionWithChecking() {
        TODO("Not yet implemented")
    }

    override fun continueCheckingSavingsSelectionWithSavings() {
        TODO("Not yet implemented")
    }

    override fun continueCreditDebitSelectionWithCredit() {
        TODO("Not yet implemented")
    }

    override fun continueCreditDebitSelectionWithDebit() {
        TODO("Not yet implemented")
    }

    override fun continueDccSelectionWithConvertedAmount() {
        TODO("Not yet implemented")
    }

    override fun continueDccSelectionWithOriginalAmount() {
        TODO("Not yet implemented")
    }

    override fun continueWithCustomerIdentityVerified(verified: Boolean) {
        TODO("Not yet implemented")
    }

    override fun continueWithCustomerSignature(signature: ByteArray, verified: Boolean) {
        TODO("Not yet implemented")
    }

    override fun continueWithCustomerSignatureOnReceipt() {
        TODO("Not yet implemented")
    }

    override fun continueWithSelectedApplication(application: ApplicationInformation) {
        TODO("Not yet implemented")
    }

    override fun getAccessory(): Accessory {
        TODO("Not yet implemented")
    }

    override fun getDetails(): TransactionProcessDetails {
        TODO("Not yet implemented")
    }

    /**
     * Uses runBlocking, so the calling thread waits until the cache lookup finishes. The id is
     * read from the feature's current state at call time, so the result follows whichever
     * transaction the feature tracks at that moment, not a stored one. It is null when the cache
     * holds no entry for that id.
     */
    override fun getTransaction(): Transaction? {
        return runBlocking {
            val id: String = provider.feature.currentState.transactionId
            provider.transactionMemCache.getSafe(id)?.toDefaultTransaction()
        }
    }

    override fun removeTransactionProcessListener() {
        TODO("Not yet implemented")
    }

    override fun requestAbort(): Boolean {
        TODO("Not yet implemented")
    }

    override fun setTransactionProcessListener(listener: TransactionProcessListener) {
        TODO("Not yet implemented")
    }


}
