/*
 * Builds the one-byte common debit mode TLV under a fixed tag. fromValue accepts any single-byte
 * value, and ENABLED_VALUE holds 1 for the enabled case.
 */
package io.mpos.accessories.miura.obfuscated;

import io.mpos.specs.bertlv.mapped.MappedBinaryTlv;
import io.mpos.specs.helper.ByteHelper;

public final class CommonDebitModeTlv extends MappedBinaryTlv {

	public final static byte[] ENABLED_VALUE = new byte[] { 1 };

	private static byte[] TAG = ByteHelper.intToStrippedByteArray(0xDFA20D);

	private CommonDebitModeTlv(byte[] value) {
		super(TAG, value);
	}

	/**
	 * Throws IllegalArgumentException unless the value is exactly one byte long; a null value
	 * fails at the length read.
	 */
	public static CommonDebitModeTlv fromValue(byte[] value) {
		if (value.length != 1)
		{
			throw new IllegalArgumentException("The value must have a length of: 1");
		}
		return new CommonDebitModeTlv(value);
	}

	@Override
	public final String getDescription() {
		return "Common Debit Mode";
	}

}
