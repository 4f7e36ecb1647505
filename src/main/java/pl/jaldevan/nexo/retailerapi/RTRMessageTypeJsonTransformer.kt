/*
 * Gson adapter that converts RTRMessageType to and from the string held in its value property; a
 * null value is written as JSON null.
 */
package pl.jaldevan.nexo.retailerapi

import com.google.gson.TypeAdapter
import com.google.gson.stream.JsonReader
import com.google.gson.stream.JsonWriter

class RTRMessageTypeJsonTransformer : TypeAdapter<RTRMessageType?>() {
    override fun write(out: JsonWriter?, value: RTRMessageType?) {
        out?.value(value?.value)
    }

    override fun read(reader: JsonReader?): RTRMessageType? {
        // An unknown string makes first throw instead of returning null.
        reader?.nextString()?.let { prop ->
            RTRMessageType.values().first { it.value == prop }
                    .let { return@read it }
        }
        return null
    }
}
