/*
 * Converts RTRInstalmentType to and from XML text through its value property.
 */
package pl.jaldevan.nexo.retailerapi

import org.simpleframework.xml.transform.Transform

class RTRInstalmentTypeTransformer : Transform<RTRInstalmentType> {

    /**
     * Falls back to the enum name, and writes an empty string for null.
     */
    override fun write(value: RTRInstalmentType?): String =
        value?.value ?: (value?.name ?: "")

    override fun read(value: String?): RTRInstalmentType? =
        RTRInstalmentType.values().firstOrNull { type -> type.value == value }
}
