/*
 * A Gson adapter that writes RTRGenericProfile as its value string and reads it back by comparing
 * that string to each constant's value.
 */
package pl.jaldevan.nexo.retailerapi

import com.google.gson.TypeAdapter
import com.google.gson.stream.JsonReader
import com.google.gson.stream.JsonWriter

class RTRGenericProfileJsonTransformer : TypeAdapter<RTRGenericProfile>() {
    override fun write(out: JsonWriter?, value: RTRGenericProfile?) {
        out?.value(value?.value)
    }

    override fun read(reader: JsonReader?): RTRGenericProfile? {
        return reader?.nextString()?.run {
            // first throws NoSuchElementException when nothing matches.
            RTRGenericProfile.values().first { `val` -> `val`.value == this }
        }
    }
}
