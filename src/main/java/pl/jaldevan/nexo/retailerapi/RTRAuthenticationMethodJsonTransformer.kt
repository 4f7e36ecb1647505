/*
 * Gson adapter mapping RTRAuthenticationMethod to and from its value string in JSON.
 */
package pl.jaldevan.nexo.retailerapi

import com.google.gson.TypeAdapter
import com.google.gson.stream.JsonReader
import com.google.gson.stream.JsonWriter

class RTRAuthenticationMethodJsonTransformer: TypeAdapter<RTRAuthenticationMethod?>() {

    /**
     * A null enum writes a JSON null, because JsonWriter.value receives null.
     */
    override fun write(out: JsonWriter?, value: RTRAuthenticationMethod?) {
        out?.value(value?.value)
    }

    /**
     * Looks up the constant whose value equals the read string. An unmatched string throws
     * NoSuchElementException from first.
     */
    override fun read(`in`: JsonReader?): RTRAuthenticationMethod? =
        `in`?.nextString()?.let { RTRAuthenticationMethod.values().first { rtrAuthenticationMethod ->  rtrAuthenticationMethod.value == it} }
}
