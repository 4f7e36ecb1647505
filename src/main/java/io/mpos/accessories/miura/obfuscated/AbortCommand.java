package io.mpos.accessories.miura.obfuscated;

import io.mpos.specs.iso7816.ApduCommand;

/**
 * ABORT (D0 FF): stops whatever the reader is doing, a running transaction included.
 */
public final class AbortCommand extends MiuraCommand {

    public AbortCommand() {
        super();
    }

    @Override
    protected final ApduCommand buildCommand() {
        // P1 and P2 are 00: the abort takes no options.
        return createCommand((byte) 0xD0, (byte) 0xFF, (byte) 0x00, (byte) 0x00);
    }
}
