/*
 * Binary TLV for application selection registered proprietary data, of any length and content.
 * wrap checks the tag and hands the parsed value to create, which builds the instance without
 * further checks.
 */
package io.mpos.specs.emv;

import io.mpos.specs.bertlv.PrimitiveTlv;
import io.mpos.specs.bertlv.mapped.MappedBinaryTlv;
import io.mpos.specs.helper.ByteHelper;

public class TagApplicationSelectionRegisteredProprietaryData extends MappedBinaryTlv {

    public static int TAG = 0x9F0A;
    public static byte[] TAG_BYTES = ByteHelper.intToStrippedByteArray(TAG);

    private TagApplicationSelectionRegisteredProprietaryData(byte[] value) {
        super(TAG_BYTES, value);
    }

    public static TagApplicationSelectionRegisteredProprietaryData create(byte[] proprietaryData) {
        // No length or content check is made, so this method passes the supplied bytes to the
        // superclass unchanged.
        return new TagApplicationSelectionRegisteredProprietaryData(proprietaryData);
    }

    public static TagApplicationSelectionRegisteredProprietaryData wrap(PrimitiveTlv tlv) {
        if (!tlv.hasThisTag(TAG_BYTES)) {
            throw new IllegalArgumentException("The tag must have the tag of: " + ByteHelper.toHexString(TAG_BYTES));
        }
        return create(tlv.getValue());
    }

    @Override
    public String getDescription() {
        return "Application Selection Registered Proprietary Data, this data element is intended to be used during Application Selection to identify the card type";
    }
}
