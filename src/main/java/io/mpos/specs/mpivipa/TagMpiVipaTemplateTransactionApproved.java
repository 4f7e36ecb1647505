package io.mpos.specs.mpivipa;

import io.mpos.specs.helper.ByteHelper;

/**
 * MPI template 'E3': the transaction was approved offline by the card.
 */
public final class TagMpiVipaTemplateTransactionApproved {

    public static final int TAG = 0xE3;
    public static final byte[] TAG_BYTES = ByteHelper.intToStrippedByteArray(TAG);

    /**
     * The class only holds the tag constants and cannot be instantiated.
     */
    private TagMpiVipaTemplateTransactionApproved() {
    }
}
