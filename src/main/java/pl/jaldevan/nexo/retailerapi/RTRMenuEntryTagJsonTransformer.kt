/*
 * Gson adapter that writes an RTRMenuEntryTag as its value string and reads it back by comparing
 * the incoming string with the value of each enum constant.
 */
package pl.jaldevan.nexo.retailerapi

import com.google.gson.TypeAdapter
import com.google.gson.stream.JsonReader
import com.google.gson.stream.JsonWriter
import java.io.IOException

class RTRMenuEntryTagJsonTransformer : TypeAdapter<RTRMenuEntryTag?>() {

    @Throws(IOException::class)
    override fun write(out: JsonWriter?, value: RTRMenuEntryTag?) {
        out?.value(value?.value)
    }

    @Throws(IOException::class)
    override fun read(reader: JsonReader?): RTRMenuEntryTag? = reader?.nextString()?.let {
        // An unmatched string makes first throw NoSuchElementException instead of returning null.
        RTRMenuEntryTag.values().first { tag -> tag.value == it }
    }
}
