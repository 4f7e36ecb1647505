/*
 * Converts RTRTerminalEnvironment to and from its value string in Gson's JSON stream.
 */
package pl.jaldevan.nexo.retailerapi

import com.google.gson.TypeAdapter
import com.google.gson.stream.JsonReader
import com.google.gson.stream.JsonWriter

class RTRTerminalEnvironmentJsonTransformer: TypeAdapter<RTRTerminalEnvironment>() {

    override fun write(out: JsonWriter?, value: RTRTerminalEnvironment?) {
        out?.value(value?.value)
    }

    override fun read(inp: JsonReader?): RTRTerminalEnvironment? {
        val str = inp?.nextString() ?: return null
        // An unknown string makes first throw NoSuchElementException, whereas the XML transformer
        // returns null.
        return enumValues<RTRTerminalEnvironment>().first { it.value == str }
    }

}
