/*
 * Converts RTRReversalReason to and from a JSON string by matching each constant's value field.
 */
package pl.jaldevan.nexo.retailerapi

import com.google.gson.TypeAdapter
import com.google.gson.stream.JsonReader
import com.google.gson.stream.JsonWriter

class RTRReversalReasonJsonTransformer : TypeAdapter<RTRReversalReason>() {
    /**
     * Throws NoSuchElementException when no constant's value equals the string that was read.
     */
    override fun read(input: JsonReader?): RTRReversalReason? =
        input?.nextString()?.let { s -> RTRReversalReason.values().first { it.value == s } }

    override fun write(out: JsonWriter?, value: RTRReversalReason?) {
        out?.value(value?.value)
    }
}
