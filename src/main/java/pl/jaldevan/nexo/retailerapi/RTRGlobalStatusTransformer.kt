/*
 * Simple XML transform that converts RTRGlobalStatus to its value text and back.
 */
package pl.jaldevan.nexo.retailerapi

import org.simpleframework.xml.transform.Transform

class RTRGlobalStatusTransformer : Transform<RTRGlobalStatus> {
    override fun write(value: RTRGlobalStatus?): String {
        // Falls back to the constant name when value is null, and to an empty string for a null
        // status.
        return value?.value ?: value?.name ?: ""
    }

    override fun read(value: String?): RTRGlobalStatus? {
        // Text that matches no constant gives null instead of an error.
        return RTRGlobalStatus.values().firstOrNull { it.value == value }
    }
}
