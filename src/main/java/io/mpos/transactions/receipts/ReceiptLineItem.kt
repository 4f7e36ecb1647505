/*
 * Holds one receipt line as a key, a label and a value. A null value is logged as a warning and
 * replaced with the enum name plus ":null", for example "AMOUNT:null".
 */
package io.mpos.transactions.receipts

import io.mpos.logger.logWarn

class ReceiptLineItem(
    val key: ReceiptLineItemKey = ReceiptLineItemKey.UNKNOWN,
    val label: String = "",
    value: String?
) {

    val value: String

    init {
        this.value = value ?: run {
            logWarn("ReceiptLineItem", "null passed as value to ReceiptLineItem $key")
            "$key:null"
        }
    }

    companion object {
        const val TAG = "ReceiptLineItem"
        val nullReceiptLineItem = ReceiptLineItem(value = "")
    }
}
