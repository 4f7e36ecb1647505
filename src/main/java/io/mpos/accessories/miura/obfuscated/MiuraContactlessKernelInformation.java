/*
 * Wraps a constructed TLV tagged 0xef as a mapped object described as contactless kernel
 * information.
 */
package io.mpos.accessories.miura.obfuscated;

import io.mpos.specs.bertlv.ConstructedTlv;
import io.mpos.specs.bertlv.mapped.AbstractMappedConstructedTlv;
import io.mpos.specs.helper.ByteHelper;

public final class MiuraContactlessKernelInformation extends AbstractMappedConstructedTlv {

    public static final byte[] tagBytes = ByteHelper.intToStrippedByteArray(0xef);

    /**
     * Private, so wrap is the only way to build an instance.
     */
    private MiuraContactlessKernelInformation() {
        super(tagBytes);
    }

    /**
     * Rejects any other tag with IllegalArgumentException, then copies the input's child items
     * into the new instance.
     */
    public static MiuraContactlessKernelInformation wrap(ConstructedTlv constructedTlv) {
        if (!constructedTlv.hasThisTag(tagBytes)) {
            throw new IllegalArgumentException("The tag must have the tag of=" + ByteHelper.toHexString(tagBytes));
        }
        MiuraContactlessKernelInformation result = new MiuraContactlessKernelInformation();
        result.addItems(constructedTlv.getItems());
        return result;
    }

    @Override
    public final String getDescription() {
        return "MIURA Contactless Kernel Information";
    }
}
