/*
 * Binary TLV that holds bytes supplied by the caller under a fixed tag.
 */
package io.mpos.accessories.miura.obfuscated;

import io.mpos.specs.bertlv.PrimitiveTlv;
import io.mpos.specs.bertlv.mapped.MappedBinaryTlv;
import io.mpos.specs.helper.ByteHelper;

public final class MiuraSecureData extends MappedBinaryTlv {

    private static byte[] tagBytes = ByteHelper.intToStrippedByteArray(14656016);

    private MiuraSecureData(final byte[] value) {
        super(tagBytes, value);
    }

    /**
     * Returns the instance typed as PrimitiveTlv, so callers see only the generic TLV type. The
     * bytes are passed straight to the constructor.
     */
    public static PrimitiveTlv wrap(final byte[] bytes) {
        return new MiuraSecureData(bytes);
    }

    @Override
    public final String getDescription() {
        return "MIURA Secure Data";
    }
}
