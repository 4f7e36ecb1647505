/*
 * Declares a constructed TLV described as a key-value pair, with a public TAG for matching. Its
 * constructor passes a zero byte and zero to the superclass.
 */
package io.mpos.accessories.miura.obfuscated;

import io.mpos.specs.bertlv.mapped.AbstractMappedConstructedTlv;
import io.mpos.specs.helper.ByteHelper;

public final class KeyValuePairTlv extends AbstractMappedConstructedTlv {

	public static final byte[] TAG = ByteHelper.intToStrippedByteArray(0xed);

	protected KeyValuePairTlv() {
		super((byte) 0, 0);
	}

	@Override
	public final String getDescription() {
		return "Key-Value pair";
	}

}
