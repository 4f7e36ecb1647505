/*
 * Looks up a transaction by its identifier through the provider and caches the chosen receipt copy
 * under printId, together with a BackendReceiptLayout built from it; no printing happens here.
 * printReceipt suspends while ReceiptLookupListener waits for the lookup result. That listener
 * removes itself and resumes the coroutine once a callback for its transaction arrives. For a
 * duplicate request, a localized DUPLICATE line item is added to the receipt before it is cached.
 */
package io.mpos.core.common.obfuscated

import io.mpos.cache.MemoryCache
import io.mpos.core.common.obfuscated.PrintingProcessor.PrintException
import io.mpos.errors.MposError
import io.mpos.provider.listener.TransactionLookupWithTransactionIdentifierListener
import io.mpos.shared.provider.AbstractProvider
import io.mpos.transactions.Transaction
import io.mpos.transactions.receipts.BackendReceiptLayout
import io.mpos.transactions.receipts.PrintLayout
import io.mpos.transactions.receipts.Receipt
import io.mpos.transactions.receipts.ReceiptLineItemKey
import io.mpos.transactions.receipts.SimpleReceipt
import kotlin.coroutines.Continuation
import kotlin.coroutines.resume
import kotlin.coroutines.resumeWithException
import kotlin.coroutines.suspendCoroutine

class TransactionReceiptFetcher(
    private val provider: AbstractProvider,
    private val receiptLayoutMemCache: MemoryCache<String, PrintLayout>,
    private val receiptMemCache: MemoryCache<String, Receipt>,
) : ReceiptPrinter {
    override suspend fun printReceipt(
        transactionId: String,
        receiptType: ReceiptCopyType,
        printId: String,
        duplicate: Boolean
    ) {
        suspendCoroutine { continuation ->
            val listener = ReceiptLookupListener(
                continuation,
                receiptType,
                printId,
                duplicate
            )
            // Set before the listener is registered, so that callbacks for other lookups are
            // ignored from the very first one on.
            listener.transactionIdentifier = transactionId
            provider.addTransactionLookupWithTransactionIdentifierListener(listener)
            provider.lookupTransactionWithTransactionIdentifier(transactionId)
        }
    }

    /**
     * Inner so that it can reach the outer provider, both caches and addDuplicateLineItem.
     */
    inner class ReceiptLookupListener(
        private val continuation: Continuation<Unit>,
        private val receiptType: ReceiptCopyType,
        private val processId: String,
        private val duplicate: Boolean
    ) : TransactionLookupWithTransactionIdentifierListener {
        internal var transactionIdentifier: String? = null

        override fun onTransactionLookupWithTransactionIdentifierFailure(
            identifier: String?,
            error: MposError
        ) {
            // A failure for another identifier is ignored, but one with a null identifier ends
            // this lookup: a failure for "B" leaves a wait on "A" registered, while a null one
            // resumes it with PrintException.
            if (identifier != null && identifier != transactionIdentifier) return
            provider.removeTransactionLookupWithTransactionIdentifierListener(this)
            continuation.resumeWithException(PrintException(error))
        }

        override fun onTransactionLookupWithTransactionIdentifierSuccess(
            identifier: String,
            transaction: Transaction
        ) {
            if (identifier != transactionIdentifier) return
            provider.removeTransactionLookupWithTransactionIdentifierListener(this)
            val receipt = when (receiptType) {
                ReceiptCopyType.CUSTOMER -> transaction.getCustomerReceipt()
                ReceiptCopyType.MERCHANT -> transaction.getMerchantReceipt()
            }

            addDuplicateLineItem(receipt, duplicate)

            receiptMemCache.put(processId, receipt)
            // The layout is built after the DUPLICATE line is added, from the same receipt object
            // cached just above.
            receiptLayoutMemCache.put(processId, BackendReceiptLayout(receipt as SimpleReceipt))
            continuation.resume(Unit)
        }
    }

    private fun addDuplicateLineItem(
        receipt: Receipt,
        duplicate: Boolean
    ) {
        if(duplicate && receipt is DefaultReceipt) {
            val lineItemKey = ReceiptLineItemKey.DUPLICATE
            val lineItem = receipt.getReceiptLineItem(lineItemKey)
            // Added only when absent, so the receipt carries at most one DUPLICATE line even if it
            // is marked again.
            if (lineItem == null) {
                val receiptLineItemFactory = ReceiptLineItemFactory(provider.locale, provider.receiptLocalization)
                receipt.addLineItem(receiptLineItemFactory.createLocalizedLineItem(
                    lineItemKey, lineItemKey.name
                ))
            }
        }
    }

}
