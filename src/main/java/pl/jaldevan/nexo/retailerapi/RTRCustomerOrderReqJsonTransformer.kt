/*
 * A Gson adapter that writes an RTRCustomerOrderReq as the JSON string held in its value property
 * and reads it back by matching that string.
 */
package pl.jaldevan.nexo.retailerapi

import com.google.gson.TypeAdapter
import com.google.gson.stream.JsonReader
import com.google.gson.stream.JsonWriter

class RTRCustomerOrderReqJsonTransformer : TypeAdapter<RTRCustomerOrderReq>() {
    override fun write(out: JsonWriter?, value: RTRCustomerOrderReq?) {
        out?.value(value?.value)
    }

    override fun read(reader: JsonReader?): RTRCustomerOrderReq? {
        return reader?.nextString()?.run {
            // first throws NoSuchElementException when no constant's value equals the text that
            // was read.
            RTRCustomerOrderReq.values().first { `val` -> `val`.value == this }
        }
    }
}
