/*
 * Simple XML transform that turns RTRUnitOfMeasure into its value text and back.
 */
package pl.jaldevan.nexo.retailerapi

import org.simpleframework.xml.transform.Transform

class RTRUnitOfMeasureTransformer : Transform<RTRUnitOfMeasure> {
    override fun write(value: RTRUnitOfMeasure?): String {
        // A null unit leaves both fallbacks null and writes an empty string.
        return value?.value ?: value?.name ?: ""
    }

    override fun read(value: String?): RTRUnitOfMeasure? {
        // Unknown or null text becomes null instead of an error.
        return RTRUnitOfMeasure.values().firstOrNull { it.value == value }
    }
}
