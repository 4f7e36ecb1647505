/*
 * Converts RTRServiceProfile to and from its value string in Gson's JSON stream.
 */
package pl.jaldevan.nexo.retailerapi

import com.google.gson.TypeAdapter
import com.google.gson.stream.JsonReader
import com.google.gson.stream.JsonWriter

class RTRServiceProfileJsonTransformer: TypeAdapter<RTRServiceProfile>() {
    
    override fun write(out: JsonWriter?, value: RTRServiceProfile?) {
        out?.value(value?.value)
    }
    
    override fun read(inp: JsonReader?): RTRServiceProfile? {
        val str = inp?.nextString() ?: return null
        // An unknown string makes first throw NoSuchElementException, whereas the XML transformer
        // returns null.
        return enumValues<RTRServiceProfile>().first { it.value == str }
    }
    
}
