/*
 * Simple XML transform that converts RTRIdentificationType to its value text and back.
 */
package pl.jaldevan.nexo.retailerapi

import org.simpleframework.xml.transform.Transform

class RTRIdentificationTypeTransformer : Transform<RTRIdentificationType> {
    override fun write(value: RTRIdentificationType?): String {
        // Uses the value, then the constant name, then an empty string for null.
        return value?.value ?: value?.name ?: ""
    }

    override fun read(value: String?): RTRIdentificationType? {
        // Unmatched text gives null.
        return RTRIdentificationType.values().firstOrNull { it.value == value }
    }
}
