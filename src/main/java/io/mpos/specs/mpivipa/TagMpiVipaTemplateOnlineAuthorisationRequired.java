package io.mpos.specs.mpivipa;

import io.mpos.specs.helper.ByteHelper;

/**
 * MPI template 'E4': the card asks for an online authorisation (ARQC).
 */
public final class TagMpiVipaTemplateOnlineAuthorisationRequired {

    public static final int TAG = 0xE4;
    public static final byte[] TAG_BYTES = ByteHelper.intToStrippedByteArray(TAG);

    /**
     * The class only holds the tag constants and cannot be instantiated.
     */
    private TagMpiVipaTemplateOnlineAuthorisationRequired() {
    }
}
