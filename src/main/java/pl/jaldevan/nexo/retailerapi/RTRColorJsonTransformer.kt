/*
 * Converts RTRColor to and from a JSON string through its value property, in the same way as the
 * check type code adapter.
 */
package pl.jaldevan.nexo.retailerapi

import com.google.gson.TypeAdapter
import com.google.gson.stream.JsonReader
import com.google.gson.stream.JsonWriter

class RTRColorJsonTransformer : TypeAdapter<RTRColor?>() {

    override fun write(out: JsonWriter?, value: RTRColor?) {
        // A null color is written as JSON null.
        out?.value(value?.value)
    }

    override fun read(reader: JsonReader?): RTRColor? {
        return reader?.nextString()?.let { value ->
            requireNotNull(RTRColor.values()
                    .first {
                        // A string that matches no constant makes first throw
                        // NoSuchElementException, which aborts the parse.
                        it.value == value
                    })
        }
    }
}
