/*
 * Simple XML Transform that turns an RTRMessageCategory into its value string and back; read
 * returns null when no entry's value matches.
 */
package pl.jaldevan.nexo.retailerapi

import org.simpleframework.xml.transform.Transform

class RTRMessageCategoryTransformer : Transform<RTRMessageCategory> {
    override fun write(value: RTRMessageCategory?): String = value?.value ?: value?.name ?: ""
    override fun read(value: String?): RTRMessageCategory? = RTRMessageCategory.values().firstOrNull { it.value == value }
}
