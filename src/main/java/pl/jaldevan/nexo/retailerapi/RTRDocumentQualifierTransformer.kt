/*
 * Converts RTRDocumentQualifier to and from its value text when Simple XML handles attributes or
 * element text.
 */
package pl.jaldevan.nexo.retailerapi

import org.simpleframework.xml.transform.Transform

class RTRDocumentQualifierTransformer : Transform<RTRDocumentQualifier> {

    override fun write(value: RTRDocumentQualifier?): String {
        // A null qualifier becomes an empty string.
        return value?.value ?: (value?.name ?: "")
    }

    override fun read(value: String?): RTRDocumentQualifier? {
        // Text with no matching value reads as null.
        return RTRDocumentQualifier.values().firstOrNull { it.value == value }
    }
}
