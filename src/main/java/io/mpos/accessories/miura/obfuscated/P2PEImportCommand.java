package io.mpos.accessories.miura.obfuscated;

import io.mpos.specs.iso7816.ApduCommand;

/**
 * P2PE IMPORT (EE E2): makes the reader install the uploaded key files.
 */
public final class P2PEImportCommand extends MiuraCommand {

    public P2PEImportCommand() {
        super();
    }

    @Override
    protected final ApduCommand buildCommand() {
        // Installs only key files uploaded before; P1 and P2 are always 00.
        return createCommand((byte) 0xEE, (byte) 0xE2, (byte) 0x00, (byte) 0x00);
    }
}
