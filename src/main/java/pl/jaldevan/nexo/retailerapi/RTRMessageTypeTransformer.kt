/*
 * Maps RTRMessageType to its value string for Simple XML and back; unmatched or null input reads
 * as null.
 */
package pl.jaldevan.nexo.retailerapi

import org.simpleframework.xml.transform.Transform

class RTRMessageTypeTransformer : Transform<RTRMessageType> {
    override fun write(value: RTRMessageType?): String = value?.value ?: value?.name ?: ""
    override fun read(value: String?): RTRMessageType? = RTRMessageType.values().firstOrNull { it.value == value }
}
