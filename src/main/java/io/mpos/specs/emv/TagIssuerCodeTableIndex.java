/*
 * Wraps the issuer code table index (tag 9F11) as a numeric TLV built through wrap, which checks
 * the tag but not the value length. The protected constructor lets subclasses and classes in this
 * package build instances without that tag check.
 */
package io.mpos.specs.emv;

import io.mpos.specs.bertlv.PrimitiveTlv;
import io.mpos.specs.bertlv.mapped.MappedNumericTlv;
import io.mpos.specs.helper.ByteHelper;

/*
Tag 9f11
XXX: Should be handled as binary object instead of numeric
 */
public class TagIssuerCodeTableIndex extends MappedNumericTlv {

    public static final String LATIN1_CODE_TABLE_INDEX = "1";

    public static int TAG = 0x9f11;
    public static byte[] TAG_BYTES = ByteHelper.intToStrippedByteArray(TAG);

    protected TagIssuerCodeTableIndex(final byte[] value) {
        super(TAG_BYTES, value);
    }

    public static TagIssuerCodeTableIndex wrap(PrimitiveTlv primitiveTlv) {
        if (!primitiveTlv.hasThisTag(TAG_BYTES)) {
            throw new IllegalArgumentException("The tag must have the tag of: " + ByteHelper.toHexString(TAG_BYTES));
        }
        return new TagIssuerCodeTableIndex(primitiveTlv.getValue());
    }

    @Override
    public String getDescription() {
        return "Index of table used to decode a string into ISO-8859";
    }

}
