/*
 * Gson adapter that writes an RTRMessageClass through its value property and parses incoming
 * strings by comparing them with each entry's value.
 */
package pl.jaldevan.nexo.retailerapi

import com.google.gson.TypeAdapter
import com.google.gson.stream.JsonReader
import com.google.gson.stream.JsonWriter

class RTRMessageClassJsonTransformer : TypeAdapter<RTRMessageClass?>() {
    override fun write(out: JsonWriter?, value: RTRMessageClass?) {
        out?.value(value?.value)
    }

    override fun read(reader: JsonReader?): RTRMessageClass? {
        // A string equal to no entry's value makes first throw NoSuchElementException.
        reader?.nextString()?.let { prop ->
            RTRMessageClass.values().first { it.value == prop }
                    .let { return@read it }
        }
        return null
    }
}
