package io.mpos.specs.mpivipa;

import io.mpos.specs.helper.ByteHelper;

/**
 * MPI template 'E5': the transaction was declined by the card.
 */
public final class TagMpiVipaTemplateTransactionDeclined {

    public static final int TAG = 0xE5;
    public static final byte[] TAG_BYTES = ByteHelper.intToStrippedByteArray(TAG);

    /**
     * The class only holds the tag constants and cannot be instantiated.
     */
    private TagMpiVipaTemplateTransactionDeclined() {
    }
}
