/*
 * Serialises RTREntryMode for Gson as its value string and parses the string back to the constant
 * that carries it.
 */
package pl.jaldevan.nexo.retailerapi

import com.google.gson.TypeAdapter
import com.google.gson.stream.JsonReader
import com.google.gson.stream.JsonWriter

class RTREntryModeJsonTransformer : TypeAdapter<RTREntryMode>() {
    override fun write(out: JsonWriter?, value: RTREntryMode?) {
        out?.value(value?.value)
    }

    override fun read(reader: JsonReader?): RTREntryMode? {
        return reader?.nextString()?.run {
            // Unknown strings make first throw NoSuchElementException.
            RTREntryMode.values().first { `val` -> `val`.value == this }
        }
    }
}
