/*
 * Enumerates four card data fields, each carrying a fixed integer code that getCode returns.
 */
package io.mpos.accessories.miura.obfuscated;

public enum CardDataField {

	CARD_NUMBER_FIRST_LINE(6),
	CARD_NUMBER_SECOND_LINE(7),
	EXPIRY_DATE_MMYY(11),
	CVV(12);

	private int code;

	private CardDataField(int code) {
		this.code = code;
	}

	public final int getCode() {
		return this.code;
	}

}
