/*
 * Wraps the one-byte cardholder verification status read from a parsed TLV. It also nests
 * CvmMethod, an enum that maps a byte code to a named verification method and falls back to
 * CVM_NOT_AVAILABLE.
 */
package io.mpos.accessories.miura.obfuscated;

import io.mpos.specs.bertlv.PrimitiveTlv;
import io.mpos.specs.bertlv.mapped.MappedBinaryTlv;
import io.mpos.specs.helper.ByteHelper;

public final class CardholderVerificationStatusTlv extends MappedBinaryTlv {

	private static int TAG_VALUE = 0xdf28;
	public static byte[] TAG = ByteHelper.intToStrippedByteArray(TAG_VALUE);

	private CardholderVerificationStatusTlv(byte[] value) {
		super(TAG, value);
	}

	/**
	 * Throws IllegalArgumentException for a foreign tag or for a value that is not exactly one
	 * byte.
	 */
	public static CardholderVerificationStatusTlv fromPrimitive(PrimitiveTlv primitiveTlv) {
		if (!primitiveTlv.hasThisTag(TAG)) {
			throw new IllegalArgumentException("The tag must have the tag of: " + ByteHelper.toHexString(TAG));
		}
		byte[] value = primitiveTlv.getValue();
		if (value.length != 1) {
			throw new IllegalArgumentException("The value must have a length of: 1");
		}
		return new CardholderVerificationStatusTlv(value);
	}

	@Override
	public final String getDescription() {
		return "Cardholder Verification Status";
	}

	public enum CvmMethod {

		OFFLINE_PIN_PLAINTEXT((byte)0x01),
		ONLINE_PIN_ENCIPHERED((byte)0x02),
		CUSTOMER_DEVICE_CVM((byte)0x03),
		OFFLINE_PIN_ENCIPHERED((byte)0x04),
		NO_CVM((byte)0x1f),
		NO_CVM_2((byte)0x00),
		CVM_NOT_AVAILABLE((byte)0xff);

		private byte code;

		private CvmMethod(byte code)
		{
			this.code = code;
		}

		/**
		 * Performs a linear search over the constants. An unmatched code such as 0x05 yields
		 * CVM_NOT_AVAILABLE, which is the same result the code 0xff gives, so callers cannot tell
		 * the two apart.
		 */
		public static CvmMethod fromCode(byte code)
		{
			for (final CvmMethod cvmMethod : CvmMethod.allValues())
			{
				if (cvmMethod.code == code)
				{
					return cvmMethod;
				}
			}
			return CVM_NOT_AVAILABLE;

		}

		/**
		 * Returns a fresh array on every call, so callers may alter it without affecting later
		 * calls.
		 */
		public static CvmMethod[] allValues()
		{
			return values().clone();
		}

	}

}
