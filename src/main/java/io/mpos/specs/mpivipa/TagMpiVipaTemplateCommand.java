package io.mpos.specs.mpivipa;

import io.mpos.specs.bertlv.ConstructedTlv;
import io.mpos.specs.bertlv.TlvObject;
import io.mpos.specs.helper.ByteHelper;

/**
 * MPI template 'E0': the command data template that carries the TLV parameters of a command.
 */
public class TagMpiVipaTemplateCommand extends ConstructedTlv {

    public static final int TAG = 0xE0;
    public static final byte[] TAG_BYTES = ByteHelper.intToStrippedByteArray(TAG);

    /**
     * This form starts with no items; the varargs form adds the given items after the tag is set.
     */
    public TagMpiVipaTemplateCommand() {
        super(TAG_BYTES);
    }

    public TagMpiVipaTemplateCommand(TlvObject... items) {
        super(TAG_BYTES);
        addItems(items);
    }
}
