/*
 * Gson adapter that writes a reconciliation type as its value string and reads it back by matching
 * that string.
 */
package pl.jaldevan.nexo.retailerapi

import com.google.gson.TypeAdapter
import com.google.gson.stream.JsonReader
import com.google.gson.stream.JsonWriter

class RTRReconciliationTypeJsonTransformer : TypeAdapter<RTRReconciliationType>() {

    override fun write(out: JsonWriter?, value: RTRReconciliationType?) {
        // A null value is passed through to the writer.
        out?.value(value?.value)
    }

    override fun read(`in`: JsonReader?): RTRReconciliationType? {
        val stringValue: String = `in`?.nextString() ?: return null

        // An unmatched string throws NoSuchElementException from first().
        return RTRReconciliationType.values().first { it.value == stringValue }
    }
}
