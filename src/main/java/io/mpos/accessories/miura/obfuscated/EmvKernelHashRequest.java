package io.mpos.accessories.miura.obfuscated;

import io.mpos.specs.iso7816.ApduCommand;

/**
 * GET CONFIGURATION (D0 09 01): the hash values of the contact EMV kernel.
 */
public final class EmvKernelHashRequest extends MiuraCommand {

    public EmvKernelHashRequest() {
        super();
    }

    @Override
    protected final ApduCommand buildCommand() {
        // P1 01 picks the contact kernel hashes; P1 02 asks for the contactless ones.
        return createCommand((byte) 0xD0, (byte) 0x09, (byte) 0x01, (byte) 0x00);
    }
}
