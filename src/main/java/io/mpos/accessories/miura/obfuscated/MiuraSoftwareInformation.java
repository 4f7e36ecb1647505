/*
 * Wraps a constructed TLV tagged 0xef as a mapped object described as software information.
 */
package io.mpos.accessories.miura.obfuscated;

import io.mpos.specs.bertlv.ConstructedTlv;
import io.mpos.specs.bertlv.mapped.AbstractMappedConstructedTlv;
import io.mpos.specs.helper.ByteHelper;

public final class MiuraSoftwareInformation extends AbstractMappedConstructedTlv {

    public static final byte[] tagBytes = ByteHelper.intToStrippedByteArray(0xef);

    /**
     * The constructor is protected in a final class, so outside this package only wrap creates
     * instances.
     */
    protected MiuraSoftwareInformation() {
        super(tagBytes);
    }

    /**
     * Throws IllegalArgumentException for a TLV with a different tag. Otherwise the new instance
     * receives the input's child items.
     */
    public static MiuraSoftwareInformation wrap(ConstructedTlv constructedTlv) {
        if (!constructedTlv.hasThisTag(tagBytes)) {
            throw new IllegalArgumentException("The tag must have the tag of=" + ByteHelper.toHexString(tagBytes));
        }
        MiuraSoftwareInformation result = new MiuraSoftwareInformation();
        result.addItems(constructedTlv.getItems());
        return result;
    }

    @Override
    public final String getDescription() {
        return "MIURA Software Information";
    }
}
