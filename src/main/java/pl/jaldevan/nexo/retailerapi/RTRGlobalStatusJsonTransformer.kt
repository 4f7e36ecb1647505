/*
 * Gson adapter that maps RTRGlobalStatus to its value string and back.
 */
package pl.jaldevan.nexo.retailerapi

import com.google.gson.TypeAdapter
import com.google.gson.stream.JsonReader
import com.google.gson.stream.JsonWriter

class RTRGlobalStatusJsonTransformer : TypeAdapter<RTRGlobalStatus>() {
    override fun write(out: JsonWriter?, value: RTRGlobalStatus?) {
        out?.value(value?.value)
    }

    override fun read(reader: JsonReader?): RTRGlobalStatus? {
        // Only a null reader gives null here; otherwise the next token is read as a string.
        val value = reader?.nextString() ?: return null

        // first throws NoSuchElementException when no constant has this text, so an unknown status
        // fails the whole parse.
        return RTRGlobalStatus.values().first { it.value == value }
    }
}
