/*
 * Builds the one-byte TLV that turns application selection on or off in a request. Instances come
 * only from the two factories, which pair the fixed tag with a value of 1 for enable or 0 for
 * disable.
 */
package io.mpos.accessories.miura.obfuscated;

import io.mpos.specs.bertlv.mapped.MappedBinaryTlv;
import io.mpos.specs.helper.ByteHelper;

public final class ApplicationSelectionRequestTlv extends MappedBinaryTlv {


	private static int TAG_VALUE = 0xDFA204;

	private static byte[] TAG = ByteHelper.intToStrippedByteArray(TAG_VALUE);

	private static byte[] DISABLED_VALUE = new byte[]{0};

	private static byte[] ENABLED_VALUE = new byte[]{1};

	private ApplicationSelectionRequestTlv(byte[] value) {
		super(TAG, value);
	}

	public static ApplicationSelectionRequestTlv enableRequest() {
		return new ApplicationSelectionRequestTlv(ENABLED_VALUE);
	}

	public static ApplicationSelectionRequestTlv disableRequest() {
		return new ApplicationSelectionRequestTlv(DISABLED_VALUE);
	}

	@Override
	public final String getDescription() {
		return "MIURA Application Selection Request";
	}

}
