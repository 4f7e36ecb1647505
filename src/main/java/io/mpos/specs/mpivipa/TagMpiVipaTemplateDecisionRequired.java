package io.mpos.specs.mpivipa;

import io.mpos.specs.helper.ByteHelper;

/**
 * MPI template 'E2': the reader asks the terminal for a decision (application selection, terminal risk management).
 */
public final class TagMpiVipaTemplateDecisionRequired {

    public static final int TAG = 0xE2;
    public static final byte[] TAG_BYTES = ByteHelper.intToStrippedByteArray(TAG);

    /**
     * The class only holds the tag constants and cannot be instantiated.
     */
    private TagMpiVipaTemplateDecisionRequired() {
    }
}
