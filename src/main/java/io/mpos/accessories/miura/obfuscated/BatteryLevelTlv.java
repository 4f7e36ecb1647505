/*
 * Wraps a battery level reading taken from a parsed primitive TLV. It checks that the tag matches
 * and that the value is exactly one byte before exposing that byte.
 */
package io.mpos.accessories.miura.obfuscated;

import io.mpos.specs.bertlv.PrimitiveTlv;
import io.mpos.specs.bertlv.mapped.MappedNumericTlv;
import io.mpos.specs.helper.ByteHelper;

public final class BatteryLevelTlv extends MappedNumericTlv {

	public static final byte[] TAG = ByteHelper.intToStrippedByteArray(0xDFA20A);

	private BatteryLevelTlv(byte[] value) {
		super(TAG, value);
	}

	/**
	 * Throws IllegalArgumentException when the tag differs or the value is not one byte long, so
	 * getLevel can read index 0 without its own bounds check.
	 */
	public static BatteryLevelTlv fromPrimitive(PrimitiveTlv primitiveTlv) {
		if (!primitiveTlv.hasThisTag(TAG)) {
			throw new IllegalArgumentException("The tag must have the tag of: " + ByteHelper.toHexString(TAG));
		}
		if (primitiveTlv.getValue().length != 1) {
			throw new IllegalArgumentException("The value must have a length of: 1");
		}

		return new BatteryLevelTlv(primitiveTlv.getValue());
	}

	/**
	 * Returns the raw Java byte, which is signed, so readings above 127 come back negative unless
	 * masked with 0xFF.
	 */
	public final byte getLevel() {
		return this.value[0];
	}

	@Override
	public final String getDescription() {
		return "MIURA Battery Level";
	}

}
