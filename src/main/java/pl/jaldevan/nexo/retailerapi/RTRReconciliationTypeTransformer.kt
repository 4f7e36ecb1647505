/*
 * Converts reconciliation types to and from XML attribute text for Simple XML.
 */
package pl.jaldevan.nexo.retailerapi

import org.simpleframework.xml.transform.Transform

class RTRReconciliationTypeTransformer : Transform<RTRReconciliationType> {

    override fun read(value: String?): RTRReconciliationType? {
        // Returns null for unknown or null text.
        return RTRReconciliationType.values().find { it.value == value }
    }

    override fun write(value: RTRReconciliationType?): String {
        // Falls back to the constant name, then to an empty string.
        return value?.value ?: value?.name ?: ""
    }
}
