/*
 * Wraps the key half of a key-value entry from a parsed primitive TLV, accepting any length once
 * the tag matches. IdentifierTlv uses the same tag value, so the calling context decides which
 * wrapper to use.
 */
package io.mpos.accessories.miura.obfuscated;

import io.mpos.specs.bertlv.PrimitiveTlv;
import io.mpos.specs.bertlv.mapped.MappedAlphanumericSpecialTlv;
import io.mpos.specs.helper.ByteHelper;

public final class KeyItemTlv extends MappedAlphanumericSpecialTlv {

	public static final byte[] TAG = ByteHelper.intToStrippedByteArray(0xdf0d);

	private KeyItemTlv(byte[] value) {
		super(TAG, value);
	}

	/**
	 * Throws IllegalArgumentException on a tag mismatch; otherwise the value is passed on
	 * unchanged.
	 */
	public static KeyItemTlv fromPrimitive(final PrimitiveTlv primitiveTlv) {
		if (!primitiveTlv.hasThisTag(TAG)) {
			throw new IllegalArgumentException("The tag must have the tag=" + ByteHelper.toHexShortString(TAG));
		}
		return new KeyItemTlv(primitiveTlv.getValue());
	}

	@Override
	public final String getDescription() {
		return "Key-Value key item";
	}

}
