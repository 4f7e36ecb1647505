/*
 * Wraps an alphanumeric identifier read from a parsed primitive TLV once its tag matches, with no
 * length check. KeyItemTlv uses the same tag value, so the calling context decides which wrapper
 * applies.
 */
package io.mpos.accessories.miura.obfuscated;

import io.mpos.specs.bertlv.PrimitiveTlv;
import io.mpos.specs.bertlv.mapped.MappedAlphanumericSpecialTlv;
import io.mpos.specs.helper.ByteHelper;

public final class IdentifierTlv extends MappedAlphanumericSpecialTlv {

	private static int TAG_VALUE = 0xDF0D;

	public static byte[] TAG = ByteHelper.intToStrippedByteArray(TAG_VALUE);

	private IdentifierTlv(byte[] value) {
		super(TAG, value);
	}

	/**
	 * Throws IllegalArgumentException on a tag mismatch; otherwise the value is passed on
	 * unchanged.
	 */
	public static IdentifierTlv fromPrimitive(PrimitiveTlv primitiveTlv) {
		if (!primitiveTlv.hasThisTag(TAG)) {
			throw new IllegalArgumentException("The tag must have the tag of=" + ByteHelper.toHexString(TAG));
		}
		return new IdentifierTlv(primitiveTlv.getValue());
	}

	@Override
	public final String getDescription() {
		return "MIURA Identifier (for GetConfiguration)";
	}
}
