/*
 * Builds a one-byte command TLV under a three-byte tag, with that byte taken from the chosen
 * ApplicationListAction. There is no wrap method, so instances come only from create, or from
 * subclasses through the protected constructor.
 */
package io.mpos.specs.emv;

import io.mpos.specs.bertlv.mapped.MappedBinaryTlv;
import io.mpos.specs.helper.ByteHelper;

public class TagApplicationList extends MappedBinaryTlv {

    public static int TAG = 0xDFA204;
    public static byte[] TAG_BYTES = ByteHelper.intToStrippedByteArray(TAG);

    protected TagApplicationList(byte[] value) {
        super(TAG_BYTES, value);

    }

    public enum ApplicationListAction {

        RETRIEVE(0x00), UNKNOWN(0x99);

        private byte value;

        ApplicationListAction(int value) {
            // The cast keeps the low eight bits, so 0x99 is stored with bit pattern 0x99 even
            // though Java reads that byte as -103.
            this.value = (byte) value;
        }
    }

    public static TagApplicationList create(ApplicationListAction applicationListAction) {
        byte[] value = new byte[1];
        value[0] = applicationListAction.value;

        return new TagApplicationList(value);
    }

    @Override
    public String getDescription() {
        return "Retrieves the application lists from the card swiped/tapped/inserted";
    }
}
