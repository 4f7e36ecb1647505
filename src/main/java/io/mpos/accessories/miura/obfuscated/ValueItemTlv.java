/*
 * Wraps the value half of a key-value entry from a parsed primitive TLV, accepting any length once
 * the tag matches. ContactlessKernelVersionTlv uses the same tag value but requires exactly 16
 * bytes.
 */
package io.mpos.accessories.miura.obfuscated;

import io.mpos.specs.bertlv.PrimitiveTlv;
import io.mpos.specs.bertlv.mapped.MappedAlphanumericSpecialTlv;
import io.mpos.specs.helper.ByteHelper;

public final class ValueItemTlv extends MappedAlphanumericSpecialTlv {

	public static final byte[] TAG = ByteHelper.intToStrippedByteArray(0xdf7f);


	private ValueItemTlv(byte[] value) {
		super(TAG, value);
	}

	/**
	 * Throws IllegalArgumentException on a tag mismatch; otherwise the value is passed on
	 * unchanged.
	 */
	public static ValueItemTlv fromPrimitive(final PrimitiveTlv primitiveTlv) {
		if (!primitiveTlv.hasThisTag(TAG)) {
			throw new IllegalArgumentException("The tag must have the tag=" + ByteHelper.toHexShortString(TAG));
		}
		return new ValueItemTlv(primitiveTlv.getValue());
	}

	@Override
	public final String getDescription() {
		return "Key-Value value item";
	}

}
