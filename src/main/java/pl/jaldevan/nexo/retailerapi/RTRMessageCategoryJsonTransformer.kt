/*
 * Gson adapter that writes an RTRMessageCategory as its value string, and a null category as JSON
 * null; it reads a category back by exact match on that string.
 */
package pl.jaldevan.nexo.retailerapi

import com.google.gson.TypeAdapter
import com.google.gson.stream.JsonReader
import com.google.gson.stream.JsonWriter

class RTRMessageCategoryJsonTransformer : TypeAdapter<RTRMessageCategory?>() {
    override fun write(out: JsonWriter?, value: RTRMessageCategory?) {
        out?.value(value?.value)
    }

    override fun read(reader: JsonReader?): RTRMessageCategory? {
        // A string that matches no entry makes first throw instead of returning null.
        reader?.nextString()?.let { prop ->
            RTRMessageCategory.values().first { it.value == prop }
                    .let { return@read it }
        }
        return null
    }
}
