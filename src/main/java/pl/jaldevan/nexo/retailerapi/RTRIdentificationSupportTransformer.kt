/*
 * Simple XML transform that converts RTRIdentificationSupport to its value text and back.
 */
package pl.jaldevan.nexo.retailerapi

import org.simpleframework.xml.transform.Transform

class RTRIdentificationSupportTransformer : Transform<RTRIdentificationSupport> {
    override fun write(value: RTRIdentificationSupport?): String {
        // Uses the value, then the constant name, then an empty string for null.
        return value?.value ?: value?.name ?: ""
    }

    override fun read(value: String?): RTRIdentificationSupport? {
        // Unmatched text gives null.
        return RTRIdentificationSupport.values().firstOrNull { it.value == value }
    }
}
