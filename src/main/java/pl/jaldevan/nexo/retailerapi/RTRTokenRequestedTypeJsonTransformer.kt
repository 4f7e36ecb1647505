/*
 * Converts RTRTokenRequestedType to and from its value string in Gson's JSON stream.
 */
package pl.jaldevan.nexo.retailerapi

import com.google.gson.TypeAdapter
import com.google.gson.stream.JsonReader
import com.google.gson.stream.JsonWriter

class RTRTokenRequestedTypeJsonTransformer: TypeAdapter<RTRTokenRequestedType>() {

    override fun write(out: JsonWriter?, value: RTRTokenRequestedType?) {
        out?.value(value?.value)
    }

    override fun read(inp: JsonReader?): RTRTokenRequestedType? {
        val str = inp?.nextString() ?: return null
        // An unknown string makes first throw NoSuchElementException, whereas the XML transformer
        // returns null.
        return enumValues<RTRTokenRequestedType>().first { it.value == str }
    }

}
