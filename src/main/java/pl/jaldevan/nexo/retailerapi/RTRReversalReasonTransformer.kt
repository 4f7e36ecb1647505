/*
 * Maps RTRReversalReason to and from XML text through its value.
 */
package pl.jaldevan.nexo.retailerapi

import org.simpleframework.xml.transform.Transform

class RTRReversalReasonTransformer : Transform<RTRReversalReason> {
    /**
     * Falls back to the constant's name, then to empty text.
     */
    override fun write(value: RTRReversalReason?) =
        value?.value?: value?.name?: ""

    /**
     * Unmatched text gives null.
     */
    override fun read(value: String?) =
        RTRReversalReason.values().firstOrNull { it.value == value }
}
