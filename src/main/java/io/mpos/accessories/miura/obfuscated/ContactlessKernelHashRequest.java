package io.mpos.accessories.miura.obfuscated;

import io.mpos.specs.iso7816.ApduCommand;

/**
 * GET CONFIGURATION (D0 09 02): the hash values of the contactless kernels.
 */
public final class ContactlessKernelHashRequest extends MiuraCommand {

    public ContactlessKernelHashRequest() {
        super();
    }

    @Override
    protected final ApduCommand buildCommand() {
        // Same command as ConfigurationRequest; P1 02 picks the contactless kernel hashes.
        return createCommand((byte) 0xD0, (byte) 0x09, (byte) 0x02, (byte) 0x00);
    }
}
