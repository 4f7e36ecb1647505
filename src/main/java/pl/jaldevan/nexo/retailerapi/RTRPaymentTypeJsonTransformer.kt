/*
 * Gson adapter that writes an RTRPaymentType as its value string and reads it back by matching
 * that string against each constant's value.
 */
package pl.jaldevan.nexo.retailerapi

import com.google.gson.TypeAdapter
import com.google.gson.stream.JsonReader
import com.google.gson.stream.JsonWriter

class RTRPaymentTypeJsonTransformer : TypeAdapter<RTRPaymentType>() {
    override fun write(out: JsonWriter?, value: RTRPaymentType?) {
        out?.value(value?.value)
    }

    /**
     * Text that matches no constant makes first throw NoSuchElementException.
     */
    override fun read(`in`: JsonReader?): RTRPaymentType? {
        return `in`?.nextString()?.let {
            RTRPaymentType.values().first {  type ->
                type.value == it
            }
        }
    }
}
