/*
 * Simple XML transform that maps RTRAlignment to and from its value text.
 */
package pl.jaldevan.nexo.retailerapi

import org.simpleframework.xml.transform.Transform

/**
 * transformator enuma do formatu xml
 */
class RTRAlignmentTransformer: Transform<RTRAlignment> {
    /**
     * Uses the constant name if value is null, and an empty string for a null input.
     */
    override fun write(value: RTRAlignment?): String = value?.value ?: value?.name ?: ""
    /**
     * Text that matches no constant's value gives null rather than an exception.
     */
    override fun read(value: String?): RTRAlignment? = RTRAlignment.values().firstOrNull { it.value == value }
}
