/*
 * Packs an offset, a length and a timeout into a template that becomes the data of a command whose
 * third header byte is 0x01 when the silent flag is set and 0x00 otherwise.
 */
package io.mpos.accessories.miura.obfuscated;

import io.mpos.specs.iso7816.ApduCommand;
import io.mpos.specs.mpivipa.TagMpiVipaTemplateCommand;

public final class PutTagTemplateCommand extends MiuraCommand {

    private int offset;
    private int length;
    private int tagId;
    private boolean cwd = false;

    public PutTagTemplateCommand(int offset, int length, int timeoutMs, boolean silent) {
        super();
        // Offset and length must each fit in three bytes, at most 0xFFFFFF (16777215); larger
        // values throw.
        if(offset > 0xFFFFFF)
            throw new IllegalArgumentException("offset must be <= " + 0xFFFFFF);
        if(length > 0xFFFFFF)
            throw new IllegalArgumentException("length must be <= " + 0xFFFFFF);

        this.offset = offset;
        this.length = length;
        // tagId holds the timeout in milliseconds, and cwd holds the silent flag.
        this.tagId = timeoutMs;
        this.cwd = silent;
    }

    @Override
	public final ApduCommand buildCommand() {
        TagMpiVipaTemplateCommand command = new TagMpiVipaTemplateCommand(
            OffsetTlv.of(offset),
            MiuraOffset.create(length),
            TimeoutTlv.fromMillis(tagId)
        );
        byte[] buffer = command.serialize();

        return createCommand(
            (byte) 0x00,
            (byte) 0xD7,
            cwd ? (byte) 0x01 : (byte) 0x00,
            (byte) 0x00,
            buffer);
    }
}
