/*
 * Binary TLV for the application version number, built from two bytes stored in the order given.
 * There is no wrap method, so instances come only from create, which applies no checks.
 */
package io.mpos.specs.emv;

import io.mpos.specs.bertlv.mapped.MappedBinaryTlv;
import io.mpos.specs.helper.ByteHelper;

public class TagApplicationVersionNumber extends MappedBinaryTlv {

    public static int TAG = 0x9F09;
    public static byte[] TAG_BYTES = ByteHelper.intToStrippedByteArray(TAG);

    private TagApplicationVersionNumber(byte one, byte two) {
        super(TAG_BYTES,new byte[]{one,two});
    }

    public static TagApplicationVersionNumber create(byte one, byte two) {
        return new TagApplicationVersionNumber(one, two);
    }

    @Override
    public String getDescription() {
        return "Version number assigned by the payment system for the application";
    }
}
