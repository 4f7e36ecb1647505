/*
 * Converts the check type code to and from its JSON string form through the enum's value property,
 * not its constant name.
 */
package pl.jaldevan.nexo.retailerapi

import com.google.gson.TypeAdapter
import com.google.gson.stream.JsonReader
import com.google.gson.stream.JsonWriter

class RTRCheckTypeCodeJsonTransformer : TypeAdapter<RTRCheckTypeCode?>() {

        override fun write(out: JsonWriter?, value: RTRCheckTypeCode?) {
                // A null code is written as JSON null.
                out?.value(value?.value)
        }

        override fun read(reader: JsonReader?): RTRCheckTypeCode? {
                // Matching is exact and case-sensitive. An unrecognised string makes first throw
                // NoSuchElementException, so parsing fails instead of returning null.
                return reader?.nextString()?.let { value ->
                        requireNotNull(RTRCheckTypeCode.values()
                                .first {
                                        it.value == value
                                })
                }
        }
}
