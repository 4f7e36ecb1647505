/*
 * A read-only receipt: three flags plus line lookup by ReceiptLineItemKey.
 */
package io.mpos.transactions.receipts

interface SimpleReceipt {
    val isSignatureLineRequired: Boolean
    val isTipIncluded: Boolean
    val isTipLineRequired: Boolean
    fun getReceiptLineItem(key: ReceiptLineItemKey): ReceiptLineItem
}
