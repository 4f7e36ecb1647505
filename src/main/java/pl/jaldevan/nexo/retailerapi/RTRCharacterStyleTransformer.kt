/*
 * Converts RTRCharacterStyle to and from XML text by its value; a null argument writes an empty
 * string, and unknown text reads as null.
 */
package pl.jaldevan.nexo.retailerapi

import org.simpleframework.xml.transform.Transform

class RTRCharacterStyleTransformer : Transform<RTRCharacterStyle?> {
  override fun write(value: RTRCharacterStyle?) = value?.value ?: value?.name ?: ""
  override fun read(value: String?) = RTRCharacterStyle.values().find { it.value == value }
}
