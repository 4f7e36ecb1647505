/*
 * A Gson adapter that writes RTRErrorConditionType as its value string and reads a JSON string
 * back into the matching constant.
 */
package pl.jaldevan.nexo.retailerapi

import com.google.gson.TypeAdapter
import com.google.gson.stream.JsonReader
import com.google.gson.stream.JsonWriter

class RTRErrorConditionTypeJsonTransformer : TypeAdapter<RTRErrorConditionType>() {
    override fun write(out: JsonWriter?, value: RTRErrorConditionType?) {
        // A null input is passed on as null, so Gson writes JSON null.
        out?.value(value?.value)
    }

    override fun read(reader: JsonReader?): RTRErrorConditionType? {
        return reader?.nextString()?.run {
            // This throws NoSuchElementException if no constant's value equals the text.
            RTRErrorConditionType.values().first { `val` -> `val`.value == this }
        }
    }
}
