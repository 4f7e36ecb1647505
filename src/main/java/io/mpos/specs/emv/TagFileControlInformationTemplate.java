/*
 * Models the file control information template (tag 6F) as a constructed TLV holding a list of
 * child TLV objects. create rejects a null list, and wrap checks the tag of a parsed constructed
 * TLV before reusing its child list through create. The public no-argument constructor leaves the
 * items as the superclass sets them.
 */
package io.mpos.specs.emv;

import io.mpos.specs.bertlv.ConstructedTlv;
import io.mpos.specs.bertlv.TlvObject;
import io.mpos.specs.bertlv.mapped.AbstractMappedConstructedTlv;
import io.mpos.specs.helper.ByteHelper;

import java.util.ArrayList;

/*
tag: 6F
 */
public class TagFileControlInformationTemplate extends AbstractMappedConstructedTlv {

    public static int TAG = 0x6f;
    public static byte[] TAG_BYTES = ByteHelper.intToStrippedByteArray(TAG);

    public TagFileControlInformationTemplate() {
        super(TAG_BYTES);
    }

    /**
     * Stores the list reference itself, so later changes the caller makes to that list show up in
     * this template.
     */
    private TagFileControlInformationTemplate(final ArrayList<TlvObject> items) {
        super(TAG_BYTES);
        this.items = items;
    }

    public static TagFileControlInformationTemplate create(final ArrayList<TlvObject> items) {
        if (items == null) {
            throw new IllegalArgumentException("'items' must not be null.");
        }

        return new TagFileControlInformationTemplate(items);
    }

    public static TagFileControlInformationTemplate wrap(final ConstructedTlv constructedTlv) {
        if (!constructedTlv.hasThisTag(TAG_BYTES)) {
            throw new IllegalArgumentException("The tag must have the tag of: " + ByteHelper.toHexString(TAG_BYTES));
        }
        return TagFileControlInformationTemplate.create(constructedTlv.getItems());
    }
    
    @Override
    public String getDescription() {
        return "Identifies the FCI template according to ISO/IEC 7816-4";
    }

}
