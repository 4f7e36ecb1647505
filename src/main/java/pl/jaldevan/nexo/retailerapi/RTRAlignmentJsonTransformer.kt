/*
 * Gson adapter that maps RTRAlignment to and from its value string, so the JSON carries that
 * string rather than the constant name.
 */
package pl.jaldevan.nexo.retailerapi

import com.google.gson.TypeAdapter
import com.google.gson.stream.JsonReader
import com.google.gson.stream.JsonWriter

class RTRAlignmentJsonTransformer: TypeAdapter<RTRAlignment>() {
    override fun write(out: JsonWriter?, value: RTRAlignment?) {
        out?.value(value?.value)
    }

    override fun read(reader: JsonReader?): RTRAlignment? {
        // first throws NoSuchElementException when no constant has this value.
        return reader?.nextString()?.let { s -> RTRAlignment.values().first{ it.value == s } }
    }
}
