/*
 * Maps the check type code to and from XML text for Simple XML through its value property.
 */
package pl.jaldevan.nexo.retailerapi

import org.simpleframework.xml.transform.Transform

class RTRCheckTypeCodeTransformer : Transform<RTRCheckTypeCode> {

        override fun write(value: RTRCheckTypeCode?): String? {
                // Falls back to the constant name when value is null, and to an empty string for a
                // null code.
                return value?.value ?: value?.name ?: ""
        }

        override fun read(value: String?): RTRCheckTypeCode? {
                // Unlike the JSON adapter, an unknown string yields null here instead of throwing.
                return RTRCheckTypeCode.values()
                        .find { it.value == value }
        }
}
