package io.mpos.accessories.miura.obfuscated;

import io.mpos.accessories.miura.messages.MiuraIsoPacket;
import io.mpos.specs.iso7816.ApduCommand;

/**
 * RESET DEVICE (D0 00): the reply carries the serial number and the software versions (E1
 * template). P1 00 only resets the session; P1 01 is a hard reset, which also applies uploaded
 * files.
 */
public final class MiuraResetRequest extends MiuraCommand {

    private final boolean hardReset;

    public MiuraResetRequest(boolean hardReset) {
        super();
        this.hardReset = hardReset;
    }

    @Override
    protected final ApduCommand buildCommand() {
        // P1 01 also applies files uploaded before, so it is the reset to send after an upload; P1
        // 00 only resets the session.
        return createCommand((byte) 0xD0, (byte) 0x00, hardReset ? (byte) 0x01 : (byte) 0x00, (byte) 0x00);
    }

    /**
     * The packet to send, as toPacket() builds it.
     */
    public final MiuraIsoPacket build() {
        return toPacket();
    }
}
