/*
 * Lists display messages with their fixed integer codes. ProgressBar returns these codes in its
 * three-entry arrays, where EMPTY stands for 0.
 */
package io.mpos.accessories.miura.obfuscated;

public enum PromptMessage {

	EMPTY(0),
	AMOUNT(88),
	PLEASE_ENTER(56),
	ASK_FOR_TIP_AMOUNT(43),
	ASK_FOR_TABLE_NUMBER(20),
	ASK_FOR_MOBILE_NUMBER(35),
	ASK_FOR_AMOUNT(28),
	ASK_FOR_TOTAL_AMOUNT(114),
	ASK_FOR_POSTCODE(81),
	ASK_FOR_STREET(82);

	private int code;

	private PromptMessage(int code) {
		this.code = code;
	}

	public final int getCode() {
		return this.code;
	}

}
