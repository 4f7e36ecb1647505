/*
 * Simple XML mapping for RTRPoiCapability: write uses the value, then the name, and an empty
 * string for null; read looks up the constant whose value equals the text, giving null when none
 * does.
 */
package pl.jaldevan.nexo.retailerapi

import org.simpleframework.xml.transform.Transform

class RTRPoiCapabilityTransformer : Transform<RTRPoiCapability> {
    
    override fun write(value: RTRPoiCapability?): String = value?.value ?: value?.name ?: ""
    
    override fun read(value: String?): RTRPoiCapability? = RTRPoiCapability
        .values()
        .find { it.value == value }
}
