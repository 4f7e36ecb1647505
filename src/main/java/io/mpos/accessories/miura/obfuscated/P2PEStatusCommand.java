package io.mpos.accessories.miura.obfuscated;

import io.mpos.specs.iso7816.ApduCommand;

/**
 * P2PE STATUS (EE E0): the state of the SRED and PIN keys.
 */
public final class P2PEStatusCommand extends MiuraCommand {

    public P2PEStatusCommand() {
        super();
    }

    @Override
    protected final ApduCommand buildCommand() {
        // Only reads the state of the keys; P1 and P2 are always 00.
        return createCommand((byte) 0xEE, (byte) 0xE0, (byte) 0x00, (byte) 0x00);
    }
}
