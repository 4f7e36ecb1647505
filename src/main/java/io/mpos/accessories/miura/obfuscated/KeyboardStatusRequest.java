package io.mpos.accessories.miura.obfuscated;

import io.mpos.specs.iso7816.ApduCommand;

/**
 * KEYBOARD STATUS (D0 61): P1 01 switches unsolicited key press reports on, 00 off.
 */
public final class KeyboardStatusRequest extends MiuraCommand {

    private final boolean enable;

    public KeyboardStatusRequest(boolean enable) {
        super();
        this.enable = enable;
    }

    @Override
    protected final ApduCommand buildCommand() {
        // enable sets P1: 01 starts unsolicited key reports and 00 stops them; P2 is always 00.
        return createCommand((byte) 0xD0, (byte) 0x61, enable ? (byte) 0x01 : (byte) 0x00, (byte) 0x00);
    }
}
