package io.mpos.accessories.miura.obfuscated;

import io.mpos.specs.bertlv.mapped.MappedNumericTlv;
import io.mpos.specs.helper.ByteHelper;

/**
 * One-byte numeric tag holding a line number.
 */
public final class LineNumberTlv extends MappedNumericTlv {

	private static byte[] TAG = ByteHelper.intToStrippedByteArray(0xDFA20E);

	private LineNumberTlv(byte[] value) {
		super(TAG, value);
	}

	/**
	 * Any byte value is accepted; no range check.
	 */
	public static LineNumberTlv fromLineNumber(byte line) {
		return new LineNumberTlv(new byte[] { line });
	}

	@Override
	public final String getDescription() {
		return "Line number where the amount as label should be displayed";
	}

}
