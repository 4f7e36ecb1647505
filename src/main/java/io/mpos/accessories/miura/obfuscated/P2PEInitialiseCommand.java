package io.mpos.accessories.miura.obfuscated;

import io.mpos.specs.iso7816.ApduCommand;

/**
 * P2PE INITIALISE (EE E1): makes the reader create its key loading files (suggested IKSN and certificates).
 */
public final class P2PEInitialiseCommand extends MiuraCommand {

    public P2PEInitialiseCommand() {
        super();
    }

    @Override
    protected final ApduCommand buildCommand() {
        // Makes the reader create its key loading files; P1 and P2 carry no options.
        return createCommand((byte) 0xEE, (byte) 0xE1, (byte) 0x00, (byte) 0x00);
    }
}
