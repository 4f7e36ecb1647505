/*
 * Models issuer script template 2 (tag 72) the same way as TagIssuerScriptTemplate1: a constructed
 * TLV over a caller-supplied list of child TLV objects. create refuses a null list, and wrap
 * checks the tag before reusing the parsed child list. With both constructors private, these
 * factories are the only entry points.
 */
package io.mpos.specs.emv;

import io.mpos.specs.bertlv.ConstructedTlv;
import io.mpos.specs.bertlv.TlvObject;
import io.mpos.specs.bertlv.mapped.AbstractMappedConstructedTlv;
import io.mpos.specs.helper.ByteHelper;

import java.util.ArrayList;

/*
tag: 72
 */
public class TagIssuerScriptTemplate2 extends AbstractMappedConstructedTlv {
    
    public static int TAG = 0x72;
    public static byte[] TAG_BYTES = ByteHelper.intToStrippedByteArray(TAG);

    private TagIssuerScriptTemplate2() {
        super(TAG_BYTES);
    }

    private TagIssuerScriptTemplate2(final ArrayList<TlvObject> items) {
        super(TAG_BYTES);
        this.items = items;
    }

    /**
     * An empty list passes this check; only null is refused.
     */
    public static TagIssuerScriptTemplate2 create(final ArrayList<TlvObject> items) {
        if (items == null) {
            throw new IllegalArgumentException("'items' must not be null.");
        }

        return new TagIssuerScriptTemplate2(items);
    }

    public static TagIssuerScriptTemplate2 wrap(final ConstructedTlv constructedTlv) {
        if (!constructedTlv.hasThisTag(TAG_BYTES)) {
            throw new IllegalArgumentException("The tag must have the tag of: " + ByteHelper.toHexString(TAG_BYTES));
        }
        return TagIssuerScriptTemplate2.create(constructedTlv.getItems());
    }
    
    @Override
    public String getDescription() {
        return "Contains proprietary issuer data for transmission to the ICC after the second GENERATE AC command";
    }

}
