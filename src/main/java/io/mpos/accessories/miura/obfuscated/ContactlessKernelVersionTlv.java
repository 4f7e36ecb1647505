/*
 * Wraps a 16-byte version value taken from a parsed primitive TLV. It rejects the TLV if the tag
 * differs from the fixed tag or the value is not exactly 16 bytes.
 */
package io.mpos.accessories.miura.obfuscated;

import io.mpos.specs.bertlv.PrimitiveTlv;
import io.mpos.specs.bertlv.mapped.MappedBinaryTlv;
import io.mpos.specs.helper.ByteHelper;

public final class ContactlessKernelVersionTlv extends MappedBinaryTlv {

	public static final byte[] TAG = ByteHelper.intToStrippedByteArray(0xdf7f);

	private ContactlessKernelVersionTlv(byte[] value) {
		super(TAG, value);
	}

	/**
	 * Both checks throw IllegalArgumentException; the content of the 16 bytes is not inspected.
	 */
	public static ContactlessKernelVersionTlv fromPrimitive(PrimitiveTlv primitiveTlv) {
		if (!primitiveTlv.hasThisTag(TAG)) {
			throw new IllegalArgumentException("The tag must have the tag of=" + ByteHelper.toHexString(TAG));
		}
		if (primitiveTlv.getValue().length != 16) {
			throw new IllegalArgumentException("The value must have a length of: 16");
		}

		return new ContactlessKernelVersionTlv(primitiveTlv.getValue());
	}

	@Override
	public final String getDescription() {
		return "MIURA Version (for GetContactlessKernelHash)";
	}

}
