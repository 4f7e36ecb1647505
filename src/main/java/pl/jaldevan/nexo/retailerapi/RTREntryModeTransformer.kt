/*
 * A Simple XML transform between RTREntryMode and its value text.
 */
package pl.jaldevan.nexo.retailerapi

import org.simpleframework.xml.transform.Transform

class RTREntryModeTransformer : Transform<RTREntryMode> {

    override fun write(value: RTREntryMode?): String {
        // A null mode writes as an empty string.
        return value?.value ?: (value?.name ?: "")
    }

    override fun read(value: String?): RTREntryMode? {
        // Unmatched or null text reads as null.
        return RTREntryMode.values().firstOrNull { it.value == value }
    }
}
