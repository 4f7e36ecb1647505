/*
 * Gson adapter that maps RTRIdentificationSupport to its value string and back.
 */
package pl.jaldevan.nexo.retailerapi

import com.google.gson.TypeAdapter
import com.google.gson.stream.JsonReader
import com.google.gson.stream.JsonWriter

class RTRIdentificationSupportJsonTransformer : TypeAdapter<RTRIdentificationSupport>() {
    override fun write(out: JsonWriter?, value: RTRIdentificationSupport?) {
        // A null support value is passed to JsonWriter.value as a null string, which Gson writes
        // as JSON null.
        out?.value(value?.value)
    }

    override fun read(reader: JsonReader?): RTRIdentificationSupport? {
        val value = reader?.nextString() ?: return null

        // first throws when no constant matches, so unknown text fails the parse.
        return RTRIdentificationSupport.values().first { it.value == value }
    }
}
