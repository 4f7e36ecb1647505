/*
 * Simple XML transform between RTRMenuEntryTag and its value string; unknown text reads as null,
 * and a null tag writes an empty string.
 */
package pl.jaldevan.nexo.retailerapi

import org.simpleframework.xml.transform.Transform

class RTRMenuEntryTagTransformer : Transform<RTRMenuEntryTag?> {

    override fun write(value: RTRMenuEntryTag?): String = value?.value ?: value?.name ?: ""

    override fun read(value: String): RTRMenuEntryTag? = RTRMenuEntryTag.values().firstOrNull {
        it.value == value
    }
}
