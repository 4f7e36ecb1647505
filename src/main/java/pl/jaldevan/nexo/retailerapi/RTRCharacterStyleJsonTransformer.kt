/*
 * Converts RTRCharacterStyle to and from a JSON string for Gson, matching on the enum's value
 * property rather than its name.
 */
package pl.jaldevan.nexo.retailerapi

import com.google.gson.TypeAdapter
import com.google.gson.stream.JsonReader
import com.google.gson.stream.JsonWriter

class RTRCharacterStyleJsonTransformer : TypeAdapter<RTRCharacterStyle?>() {
  override fun write(out: JsonWriter?, value: RTRCharacterStyle?) {
    out?.value(value?.value)
  }
  /**
   * An unmatched string makes first throw, so the whole parse fails.
   */
  override fun read(reader: JsonReader?) = reader?.nextString()?.let { value ->
    RTRCharacterStyle.values().first { it.value == value }
  }
}
