/*
 * Gson adapter that writes a result type as its value string and reads it back by exact match.
 */
package pl.jaldevan.nexo.retailerapi

import com.google.gson.TypeAdapter
import com.google.gson.stream.JsonReader
import com.google.gson.stream.JsonWriter

 class RTRResultTypeJsonTransformer: TypeAdapter<RTRResultType>() {

    override fun write(out: JsonWriter?, value: RTRResultType?) {
        // A null value is passed through to the writer.
        out?.value(value?.value)
    }

    override fun read(`in`: JsonReader?): RTRResultType? {
        val stringValue: String = `in`?.nextString() ?: return null
        // Text that matches no constant throws NoSuchElementException.
        return RTRResultType.values().first { it.value == stringValue }
    }

}
