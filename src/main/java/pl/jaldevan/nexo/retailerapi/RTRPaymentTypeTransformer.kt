/*
 * Simple XML form of the payment type mapping: write emits the value, then falls back to the name,
 * and uses an empty string for null; read returns null for unmatched text.
 */
package pl.jaldevan.nexo.retailerapi

import org.simpleframework.xml.transform.Transform

class RTRPaymentTypeTransformer : Transform<RTRPaymentType> {
    
    override fun write(value: RTRPaymentType?): String = value?.value ?: value?.name ?: ""
    
    override fun read(value: String?): RTRPaymentType? = RTRPaymentType
        .values()
        .find { it.value == value }
}
