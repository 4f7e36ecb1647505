/*
 * Maps RTROutputFormat to and from its value string for Simple XML; unmatched strings read as
 * null.
 */
package pl.jaldevan.nexo.retailerapi

import org.simpleframework.xml.transform.Transform

/**
 * Mapping [RTROutputFormat] to standardized string.
 */
class RTROutputFormatTransformer : Transform<RTROutputFormat> {

    override fun write(value: RTROutputFormat?): String {
        // A constant with a null value writes its name, and null input writes an empty string.
        return value?.value ?: value?.name ?: ""
    }

    override fun read(value: String?): RTROutputFormat? {
        return RTROutputFormat.values().firstOrNull { it.value == value }
    }
}
