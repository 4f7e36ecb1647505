/*
 * Lets Simple XML convert RTRErrorConditionType to and from its value text.
 */
package pl.jaldevan.nexo.retailerapi

import org.simpleframework.xml.transform.Transform

class RTRErrorConditionTypeTransformer : Transform<RTRErrorConditionType> {

    override fun write(value: RTRErrorConditionType?): String {
        // A null input writes as an empty string.
        return value?.value ?: (value?.name ?: "")
    }

    override fun read(value: String?): RTRErrorConditionType? {
        // The match is exact and case-sensitive; text with no match gives null.
        return RTRErrorConditionType.values().firstOrNull { it.value == value }
    }
}
