/*
 * Gson adapter that writes an RTRLoyaltyUnit as its value string and reads it back by comparing
 * the incoming string with the value of each enum constant.
 */
package pl.jaldevan.nexo.retailerapi

import com.google.gson.TypeAdapter
import com.google.gson.stream.JsonReader
import com.google.gson.stream.JsonWriter
import java.io.IOException

class RTRLoyaltyUnitJsonTransformer : TypeAdapter<RTRLoyaltyUnit?>() {

    @Throws(IOException::class)
    override fun write(out: JsonWriter?, value: RTRLoyaltyUnit?) {
        out?.value(value?.value)
    }

    @Throws(IOException::class)
    override fun read(reader: JsonReader?): RTRLoyaltyUnit? = reader?.nextString()?.let {
        // An unmatched string makes first throw NoSuchElementException instead of returning null.
        RTRLoyaltyUnit.values().first { unit -> unit.value == it }
    }
}
