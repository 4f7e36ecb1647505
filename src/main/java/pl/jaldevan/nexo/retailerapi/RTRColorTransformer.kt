/*
 * Maps RTRColor to and from XML text for Simple XML through its value property.
 */
package pl.jaldevan.nexo.retailerapi

import org.simpleframework.xml.transform.Transform

class RTRColorTransformer : Transform<RTRColor> {

        override fun write(value: RTRColor?): String? {
                // Uses the constant name when value is null, and an empty string for a null color.
                return value?.value ?: value?.name ?: ""
        }

        override fun read(value: String?): RTRColor? {
                // Unknown text returns null rather than failing.
                return RTRColor.values()
                        .find { it.value == value }
        }
}
