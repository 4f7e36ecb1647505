/*
 * Parses the contactless transaction type TLV and derives which contactless path the card took,
 * storing that as a PaymentDetailsSource beside the raw value. Only fromPrimitive sets this
 * source, and it stays UNKNOWN unless the value is exactly two bytes.
 */
package io.mpos.accessories.miura.obfuscated;

import io.mpos.paymentdetails.PaymentDetailsSource;
import io.mpos.specs.bertlv.PrimitiveTlv;
import io.mpos.specs.bertlv.mapped.MappedBinaryTlv;
import io.mpos.specs.helper.ByteHelper;

public final class ContactlessTransactionTypeTlv extends MappedBinaryTlv {

	public static int TAG_VALUE = 0xDF30;

	private static byte[] TAG = ByteHelper.intToStrippedByteArray(TAG_VALUE);

	private PaymentDetailsSource source = PaymentDetailsSource.UNKNOWN;

	private ContactlessTransactionTypeTlv(byte[] value) {
		super(TAG, value);
	}

	/**
	 * For a two-byte value such as {0x12, 0x35}, masking the second byte gives 1, so the source is
	 * NFC_ICC; {0x12, 0x34} gives 0 and NFC_MAGSTRIPE. A null value or any other length leaves the
	 * source UNKNOWN, but the TLV is still built from that value.
	 */
	public static ContactlessTransactionTypeTlv fromPrimitive(PrimitiveTlv primitiveTlv) {
		if (!primitiveTlv.hasThisTag(TAG)) {
			throw new IllegalArgumentException("The tag must have the tag of=" + ByteHelper.toHexString(TAG));
		}

		PaymentDetailsSource source = PaymentDetailsSource.UNKNOWN;

		if (primitiveTlv.getValue() != null && primitiveTlv.getValue().length == 2) {
			// lowest bit of the second byte tells magstripe (0) from chip (1)
			byte contactlessCode = (byte) (primitiveTlv.getValue()[1] & 0x01);

			// The mask leaves only 0 or 1, so these two cases cover every outcome.
			switch (contactlessCode) {
				case 0:
					source = PaymentDetailsSource.NFC_MAGSTRIPE;
					break;
				case 1:
					source = PaymentDetailsSource.NFC_ICC;
					break;
			}

		} else {
			source = PaymentDetailsSource.UNKNOWN;
		}

		ContactlessTransactionTypeTlv tlv = new ContactlessTransactionTypeTlv(primitiveTlv.getValue());
		tlv.source = source;

		return tlv;
	}

	public final PaymentDetailsSource getSource() {
		return this.source;
	}

	@Override
	public final String getDescription() {
		return "Contactless transaction type";
	}

}
