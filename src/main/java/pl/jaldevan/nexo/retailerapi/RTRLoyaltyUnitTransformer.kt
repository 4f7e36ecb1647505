/*
 * Simple XML transform between RTRLoyaltyUnit and its value string; unknown text reads as null,
 * and a null unit writes an empty string.
 */
package pl.jaldevan.nexo.retailerapi

import org.simpleframework.xml.transform.Transform

class RTRLoyaltyUnitTransformer : Transform<RTRLoyaltyUnit?> {

    override fun write(value: RTRLoyaltyUnit?): String = value?.value ?: value?.name ?: ""

    override fun read(value: String): RTRLoyaltyUnit? = RTRLoyaltyUnit.values().firstOrNull {
        it.value == value
    }
}
