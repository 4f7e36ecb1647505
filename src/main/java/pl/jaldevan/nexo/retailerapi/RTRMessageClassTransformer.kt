/*
 * Simple XML Transform: write emits an RTRMessageClass's value string, or an empty string for
 * null; read finds the entry with that value.
 */
package pl.jaldevan.nexo.retailerapi

import org.simpleframework.xml.transform.Transform

class RTRMessageClassTransformer : Transform<RTRMessageClass> {
    override fun write(value: RTRMessageClass?): String = value?.value ?: value?.name ?: ""
    override fun read(value: String?): RTRMessageClass? = RTRMessageClass.values().firstOrNull { it.value == value }
}
