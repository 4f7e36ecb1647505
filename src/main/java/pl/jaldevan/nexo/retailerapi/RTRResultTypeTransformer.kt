/*
 * Converts result types to and from XML attribute text for Simple XML.
 */
package pl.jaldevan.nexo.retailerapi

import org.simpleframework.xml.transform.Transform

class RTRResultTypeTransformer: Transform<RTRResultType> {

    override fun read(value: String?): RTRResultType? {
        // Returns null when no constant matches.
        return RTRResultType.values().find { it.value == value  }
    }

    override fun write(value: RTRResultType?): String {
        // Null value falls back to name, then empty string.
        return value?.value ?: value?.name ?: ""
    }

}
