/*
 * Gson adapter that writes RTRUnitOfMeasure as its value string and reads it back by matching that
 * string.
 */
package pl.jaldevan.nexo.retailerapi

import com.google.gson.TypeAdapter
import com.google.gson.stream.JsonReader
import com.google.gson.stream.JsonWriter

import java.io.IOException

class RTRUnitOfMeasureJsonTransformer : TypeAdapter<RTRUnitOfMeasure>() {
    @Throws(IOException::class)
    override fun write(out: JsonWriter?, value: RTRUnitOfMeasure?) {
        out?.value(value?.value)
    }

    @Throws(IOException::class)
    override fun read(`in`: JsonReader?): RTRUnitOfMeasure? {
        // A JSON null or an unmatched string throws rather than giving null, unlike the Simple XML
        // transform for this type.
        return `in`?.nextString()?.let { RTRUnitOfMeasure.values().first { measure -> measure.value == it } }
    }

}
