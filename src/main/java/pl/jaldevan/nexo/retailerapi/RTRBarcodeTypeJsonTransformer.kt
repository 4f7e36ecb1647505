/*
 * Gson adapter mapping RTRBarcodeType to and from its value string.
 */
package pl.jaldevan.nexo.retailerapi

import com.google.gson.TypeAdapter
import com.google.gson.stream.JsonReader
import com.google.gson.stream.JsonWriter

class RTRBarcodeTypeJsonTransformer: TypeAdapter<RTRBarcodeType?>() {

    /**
     * A null barcode type is written as a JSON null.
     */
    override fun write(out: JsonWriter?, value: RTRBarcodeType?) {
        out?.value(value?.value)
    }

    /**
     * Throws NoSuchElementException when no constant's value matches the string.
     */
    override fun read(`in`: JsonReader?): RTRBarcodeType? =
        `in`?.nextString()?.let { RTRBarcodeType.values().first { rtrBarcodeType ->  rtrBarcodeType.value == it} }
}
