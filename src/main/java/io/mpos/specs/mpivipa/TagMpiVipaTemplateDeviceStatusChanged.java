package io.mpos.specs.mpivipa;

import io.mpos.specs.helper.ByteHelper;

/**
 * MPI template 'E6': unsolicited change of the device status.
 */
public final class TagMpiVipaTemplateDeviceStatusChanged {

    public static final int TAG = 0xE6;
    public static final byte[] TAG_BYTES = ByteHelper.intToStrippedByteArray(TAG);

    /**
     * The class only holds the tag constants and cannot be instantiated.
     */
    private TagMpiVipaTemplateDeviceStatusChanged() {
    }
}
