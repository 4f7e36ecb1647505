/*
 * Gson adapter that maps RTRIdentificationType to its value string and back.
 */
package pl.jaldevan.nexo.retailerapi

import com.google.gson.TypeAdapter
import com.google.gson.stream.JsonReader
import com.google.gson.stream.JsonWriter

class RTRIdentificationTypeJsonTransformer : TypeAdapter<RTRIdentificationType>() {
    override fun write(out: JsonWriter?, value: RTRIdentificationType?) {
        out?.value(value?.value)
    }

    override fun read(reader: JsonReader?): RTRIdentificationType? {
        // Returns null only when the reader itself is null.
        val value = reader?.nextString() ?: return null

        // first throws NoSuchElementException when no constant has this value, ending the parse.
        return RTRIdentificationType.values().first { it.value == value }
    }
}
