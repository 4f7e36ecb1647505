/*
 * Suspending contract to print one copy of a transaction's receipt, possibly a duplicate, on the
 * accessory with the given id.
 */
package io.mpos.core.common.obfuscated

interface ReceiptPrinter {
    suspend fun printReceipt(
        transactionId: String,
        copyType: ReceiptCopyType,
        accessoryId: String,
        isDuplicate: Boolean
    )
}
