/*
 * Represents a constructed TLV with tag 0xed as a mapped object with its own description.
 */
package io.mpos.accessories.miura.obfuscated;

import io.mpos.specs.bertlv.ConstructedTlv;
import io.mpos.specs.bertlv.mapped.AbstractMappedConstructedTlv;
import io.mpos.specs.helper.ByteHelper;

public final class MiuraConfigurationInformation extends AbstractMappedConstructedTlv {

    public static final byte[] tagBytes = ByteHelper.intToStrippedByteArray(0xed);

    protected MiuraConfigurationInformation() {
        super(tagBytes);
    }

    /**
     * Copies the child items of a constructed TLV into a new instance. Any other tag throws
     * IllegalArgumentException, and its message shows the expected tag in hex.
     */
    public static MiuraConfigurationInformation wrap(ConstructedTlv constructedTlv) {
        if (!constructedTlv.hasThisTag(tagBytes)) {
            throw new IllegalArgumentException("The tag must have the tag of=" + ByteHelper.toHexString(tagBytes));
        }
        MiuraConfigurationInformation result = new MiuraConfigurationInformation();
        result.addItems(constructedTlv.getItems());
        return result;
    }

    @Override
    public final String getDescription() {
        return "MIURA Configuration Information";
    }
}
