/*
 * Gson adapter that writes RTRTransactionType as its value string and reads it back by matching
 * that string.
 */
package pl.jaldevan.nexo.retailerapi

import com.google.gson.TypeAdapter
import com.google.gson.stream.JsonReader
import com.google.gson.stream.JsonWriter

import java.io.IOException

class RTRTransactionTypeJsonTransformer : TypeAdapter<RTRTransactionType>() {
    @Throws(IOException::class)
    override fun write(out: JsonWriter?, value: RTRTransactionType?) {
        out?.value(value?.value)
    }

    @Throws(IOException::class)
    override fun read(`in`: JsonReader?): RTRTransactionType? {
        // Reading a JSON null or a string that matches no constant throws, from nextString or
        // first; the XML transformer returns null instead.
        return `in`?.nextString()?.let { RTRTransactionType.values().first { type -> type.value == it } }
    }
}
