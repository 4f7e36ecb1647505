/*
 * Converts the instrument type enum to and from XML text by its value property.
 */
package pl.jaldevan.nexo.retailerapi

import org.simpleframework.xml.transform.Transform

class RTRPaymentInstrumentTypeTransformer: Transform<RTRPaymentInstrumentType> {

	override fun write(value: RTRPaymentInstrumentType?): String {
		// Uses the constant's name when its value is null, and an empty string for a null enum.
		return value?.value ?: value?.name ?: ""
	}

	override fun read(value: String?): RTRPaymentInstrumentType? {
		// Text that matches no constant gives null.
		return RTRPaymentInstrumentType.values().firstOrNull { it.value == value}
	}

}
