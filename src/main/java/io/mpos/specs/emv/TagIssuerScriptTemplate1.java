/*
 * Models issuer script template 1 (tag 71) as a constructed TLV holding a list of child TLV
 * objects. create rejects a null list, and wrap checks the tag of a parsed constructed TLV before
 * passing its child list to create. Both constructors are private, so these two factories are the
 * only way callers obtain an instance.
 */
package io.mpos.specs.emv;

import io.mpos.specs.bertlv.ConstructedTlv;
import io.mpos.specs.bertlv.TlvObject;
import io.mpos.specs.bertlv.mapped.AbstractMappedConstructedTlv;
import io.mpos.specs.helper.ByteHelper;

import java.util.ArrayList;

/*
tag: 71
 */
public class TagIssuerScriptTemplate1 extends AbstractMappedConstructedTlv {

    public static int TAG = 0x71;
    public static byte[] TAG_BYTES = ByteHelper.intToStrippedByteArray(TAG);

    private TagIssuerScriptTemplate1() {
        super(TAG_BYTES);
    }

    /**
     * Keeps the given list reference rather than a copy of it, so changes the caller makes to the
     * list later appear in this template.
     */
    private TagIssuerScriptTemplate1(final ArrayList<TlvObject> items) {
        super(TAG_BYTES);
        this.items = items;
    }

    public static TagIssuerScriptTemplate1 create(final ArrayList<TlvObject> items) {
        if (items == null) {
            throw new IllegalArgumentException("'items' must not be null.");
        }

        return new TagIssuerScriptTemplate1(items);
    }

    public static TagIssuerScriptTemplate1 wrap(final ConstructedTlv constructedTlv) {
        if (!constructedTlv.hasThisTag(TAG_BYTES)) {
            throw new IllegalArgumentException("The tag must have the tag of: " + ByteHelper.toHexString(TAG_BYTES));
        }
        return TagIssuerScriptTemplate1.create(constructedTlv.getItems());
    }
    
    @Override
    public String getDescription() {
        return "Contains proprietary issuer data for transmission to the ICC before the second GENERATE AC command";
    }

}
