/*
 * Converts RTRTokenRequestedType to and from its value string for Simple XML.
 */
package pl.jaldevan.nexo.retailerapi

import org.simpleframework.xml.transform.Transform

class RTRTokenRequestedTypeTransformer: Transform<RTRTokenRequestedType> {

    /**
     * Falls back to name, then to an empty string.
     */
    override fun write(value: RTRTokenRequestedType?): String = value?.value ?: value?.name ?: ""

    override fun read(value: String?): RTRTokenRequestedType? = enumValues<RTRTokenRequestedType>().firstOrNull { it.value == value }

}
