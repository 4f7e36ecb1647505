/*
 * Converts the instrument type enum to and from its JSON string, matching on the enum's value
 * property.
 */
package pl.jaldevan.nexo.retailerapi

import com.google.gson.TypeAdapter
import com.google.gson.stream.JsonReader
import com.google.gson.stream.JsonWriter

class RTRPaymentInstrumentTypeJsonTransformer : TypeAdapter<RTRPaymentInstrumentType>() {

	override fun write(out: JsonWriter?, value: RTRPaymentInstrumentType?) {
		if (out == null) return
		// A null enum, or one whose value is null, is written as JSON null.
		out.value(value?.value)
	}

	override fun read(reader: JsonReader?): RTRPaymentInstrumentType? {
		if (reader == null) return null

		val eventValueName = reader.nextString() ?: return null
		// first throws NoSuchElementException when no constant's value equals the string read, so
		// an unknown string fails instead of giving null.
		return RTRPaymentInstrumentType.values().first {
			it.value == eventValueName
		}
	}

}
