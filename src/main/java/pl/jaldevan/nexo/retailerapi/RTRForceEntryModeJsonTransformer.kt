/*
 * Writes RTRForceEntryMode to JSON as its value string and reads a string back by finding the
 * constant with an equal value.
 */
package pl.jaldevan.nexo.retailerapi

import com.google.gson.TypeAdapter
import com.google.gson.stream.JsonReader
import com.google.gson.stream.JsonWriter

class RTRForceEntryModeJsonTransformer : TypeAdapter<RTRForceEntryMode>() {
    override fun write(out: JsonWriter?, value: RTRForceEntryMode?) {
        // A null input becomes JSON null.
        out?.value(value?.value)
    }

    override fun read(reader: JsonReader?): RTRForceEntryMode? {
        return reader?.nextString()?.run {
            // An unrecognised string throws NoSuchElementException.
            RTRForceEntryMode.values().first { `val` -> `val`.value == this }
        }
    }
}
