/*
 * Maps RTRInstalmentType to and from a bare JSON string through its value property.
 */
package pl.jaldevan.nexo.retailerapi

import com.google.gson.TypeAdapter
import com.google.gson.stream.JsonReader
import com.google.gson.stream.JsonWriter

class RTRInstalmentTypeJsonTransformer : TypeAdapter<RTRInstalmentType>() {

    override fun write(writer: JsonWriter?, obj: RTRInstalmentType?) {
        writer?.value(obj?.value)
    }

    override fun read(reader: JsonReader?): RTRInstalmentType? {
        // If no constant matches the text, first throws.
        reader?.nextString()?.let { text ->
            RTRInstalmentType.values().first { type -> type.value == text }.let {
                return it
            }
        }
        // Reached only when reader is null.
        return null
    }
}
