/*
 * Wraps a battery status byte taken from a parsed primitive TLV. It checks that the tag matches
 * and that the value is exactly one byte before exposing that byte.
 */
package io.mpos.accessories.miura.obfuscated;

import io.mpos.specs.bertlv.PrimitiveTlv;
import io.mpos.specs.bertlv.mapped.MappedNumericTlv;
import io.mpos.specs.helper.ByteHelper;

public final class BatteryStatusTlv extends MappedNumericTlv {

	public static final byte[] TAG = ByteHelper.intToStrippedByteArray(0xDFA209);

	private BatteryStatusTlv(byte[] value) {
		super(TAG, value);
	}

	/**
	 * Throws IllegalArgumentException when the tag differs or the value is not one byte long, so
	 * getStatus can read index 0 without its own bounds check.
	 */
	public static BatteryStatusTlv fromPrimitive(PrimitiveTlv primitiveTlv) {
		if (!primitiveTlv.hasThisTag(TAG)) {
			throw new IllegalArgumentException("The tag must have the tag of: " + ByteHelper.toHexString(TAG));
		}
		if (primitiveTlv.getValue().length != 1) {
			throw new IllegalArgumentException("The value must have a length of: 1");
		}

		return new BatteryStatusTlv(primitiveTlv.getValue());
	}

	/**
	 * Returns the raw Java byte, which is signed, so codes above 127 come back negative unless
	 * masked with 0xFF.
	 */
	public final byte getStatus() {
		return this.value[0];
	}

	@Override
	public final String getDescription() {
		return "MIURA Battery Data (Status)";
	}

}
