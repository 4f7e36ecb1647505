/*
 * Holds the outcome of one print attempt and flattens it into a bracketed, semicolon-separated
 * metrics string.
 */
package io.mpos.core.common.obfuscated

import io.mpos.accessories.AccessoryType

internal data class PrintingMetricsEvent(
    val transactionId: String?,
    val successful: Boolean,
    val receiptType: String,
    val accessoryType: AccessoryType,
    val printLayoutDescription: String
) {
    /**
     * A null transactionId is written as the text null. The layout description is appended without
     * a label, for example [TransactionId:t1;PrintSuccessful:true;...;layout].
     */
    fun toMetricsString(): String {
        return "[TransactionId:${transactionId};PrintSuccessful:${successful};ReceiptType:${receiptType};AccessoryType:${accessoryType};${printLayoutDescription}]"
    }
}
