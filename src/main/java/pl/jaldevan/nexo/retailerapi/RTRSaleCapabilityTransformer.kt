/*
 * Maps RTRSaleCapability to and from XML text through its value.
 */
package pl.jaldevan.nexo.retailerapi

import org.simpleframework.xml.transform.Transform

class RTRSaleCapabilityTransformer : Transform<RTRSaleCapability> {
    /**
     * Falls back to the constant's name, then to empty text.
     */
    override fun write(value: RTRSaleCapability?) =
        value?.value?: value?.name?: ""

    /**
     * Unmatched text gives null.
     */
    override fun read(value: String?) =
        RTRSaleCapability.values().firstOrNull { it.value == value }
}
