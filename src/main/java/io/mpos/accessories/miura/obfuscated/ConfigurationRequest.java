package io.mpos.accessories.miura.obfuscated;

import io.mpos.specs.iso7816.ApduCommand;

/**
 * GET CONFIGURATION (D0 09 00): lists the configuration files on the reader with their versions.
 */
public final class ConfigurationRequest extends MiuraCommand {

    public ConfigurationRequest() {
        super();
    }

    @Override
    protected final ApduCommand buildCommand() {
        // P1 00 asks for the file list; P1 01 and 02 ask for the kernel hashes instead.
        return createCommand((byte) 0xD0, (byte) 0x09, (byte) 0x00, (byte) 0x00);
    }
}
