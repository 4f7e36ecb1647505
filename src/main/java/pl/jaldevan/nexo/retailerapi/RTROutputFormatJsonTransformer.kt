/*
 * Gson adapter that writes RTROutputFormat as its value string and reads it back by matching that
 * string against the enum constants.
 */
package pl.jaldevan.nexo.retailerapi

import com.google.gson.TypeAdapter
import com.google.gson.stream.JsonReader
import com.google.gson.stream.JsonWriter

class RTROutputFormatJsonTransformer : TypeAdapter<RTROutputFormat>() {

    override fun write(out: JsonWriter?, value: RTROutputFormat?) {
        out?.value(value?.value)
    }

    override fun read(reader: JsonReader?): RTROutputFormat? {
        reader?:return null

        val typeString = reader.nextString()?:return null
        // Throws if no constant's value matches the string.
        return RTROutputFormat.values().first { it.value == typeString }
    }
}
