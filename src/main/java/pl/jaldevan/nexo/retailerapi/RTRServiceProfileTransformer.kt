/*
 * Converts RTRServiceProfile to and from its value string for Simple XML.
 */
package pl.jaldevan.nexo.retailerapi

import org.simpleframework.xml.transform.Transform

class RTRServiceProfileTransformer: Transform<RTRServiceProfile> {
    
    /**
     * Falls back to name, then to an empty string.
     */
    override fun write(value: RTRServiceProfile?): String = value?.value ?: value?.name ?: ""
    
    override fun read(value: String?): RTRServiceProfile? = enumValues<RTRServiceProfile>().firstOrNull { it.value == value }
    
}
