/*
 * Simple XML transform that turns RTRTransactionType into its value text and back.
 */
package pl.jaldevan.nexo.retailerapi

import org.simpleframework.xml.transform.Transform

class RTRTransactionTypeTransformer : Transform<RTRTransactionType> {
    override fun write(value: RTRTransactionType?): String {
        // If value is null, the name fallback is null as well, so an empty string is written.
        return value?.value ?: value?.name ?: ""
    }

    override fun read(value: String?): RTRTransactionType? {
        // Text that matches no constant, including null, reads as null.
        return RTRTransactionType.values().firstOrNull { it.value == value }
    }
}
