/*
 * Gson adapter that writes an RTRPoiCapability as its value string and reads it back by matching
 * that string against each constant's value.
 */
package pl.jaldevan.nexo.retailerapi

import com.google.gson.TypeAdapter
import com.google.gson.stream.JsonReader
import com.google.gson.stream.JsonWriter

class RTRPoiCapabilityJsonTransformer : TypeAdapter<RTRPoiCapability>() {
    override fun write(out: JsonWriter?, value: RTRPoiCapability?) {
        out?.value(value?.value)
    }

    /**
     * Unlike the XML transform, an unknown string here throws NoSuchElementException from first
     * instead of returning null.
     */
    override fun read(`in`: JsonReader?): RTRPoiCapability? {
        return `in`?.nextString()?.let {
            RTRPoiCapability.values().first {  type ->
                type.value == it
            }
        }
    }
}
