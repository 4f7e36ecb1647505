/*
 * Simple XML transform between RTRLoyaltyHandling and its value string; unknown text reads as null
 * instead of failing, and a null constant writes an empty string.
 */
package pl.jaldevan.nexo.retailerapi

import org.simpleframework.xml.transform.Transform

class RTRLoyaltyHandlingTransformer : Transform<RTRLoyaltyHandling?> {

    override fun write(value: RTRLoyaltyHandling?): String = value?.value ?: value?.name ?: ""

    override fun read(value: String): RTRLoyaltyHandling? = RTRLoyaltyHandling.values().firstOrNull {
        it.value == value
    }
}
