/*
 * A Gson adapter for RTRDocumentQualifier that writes the constant's value string and reads it
 * back by exact, case-sensitive matching.
 */
package pl.jaldevan.nexo.retailerapi

import com.google.gson.TypeAdapter
import com.google.gson.stream.JsonReader
import com.google.gson.stream.JsonWriter

class RTRDocumentQualifierJsonTransformer : TypeAdapter<RTRDocumentQualifier>() {
    override fun write(out: JsonWriter?, value: RTRDocumentQualifier?) {
        // A null qualifier reaches JsonWriter.value as null, which Gson writes as JSON null.
        out?.value(value?.value)
    }

    override fun read(reader: JsonReader?): RTRDocumentQualifier? {
        return reader?.nextString()?.run {
            // This throws NoSuchElementException for unknown text.
            RTRDocumentQualifier.values().first { `val` -> `val`.value == this }
        }
    }
}
