/*
 * Converts RTRGenericProfile to and from its value text for Simple XML.
 */
package pl.jaldevan.nexo.retailerapi

import org.simpleframework.xml.transform.Transform

class RTRGenericProfileTransformer : Transform<RTRGenericProfile> {

    override fun write(value: RTRGenericProfile?): String {
        // A null profile writes as an empty string.
        return value?.value ?: (value?.name ?: "")
    }

    override fun read(value: String?): RTRGenericProfile? {
        // Unknown or null text reads as null.
        return RTRGenericProfile.values().firstOrNull { it.value == value }
    }
}
