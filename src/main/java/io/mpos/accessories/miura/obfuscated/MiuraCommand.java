/*
 * Base for reader commands. Subclasses build an ISO 7816 APDU in buildCommand, and toPacket
 * serializes it and wraps the bytes in a MiuraIsoPacket. The createCommand helpers build APDUs
 * with or without a data field.
 */
package io.mpos.accessories.miura.obfuscated;

import io.mpos.accessories.miura.messages.MiuraIsoPacket;
import io.mpos.specs.iso7816.ApduCommand;

/**
 * A command that is serialized into a {@link MiuraIsoPacket}.
 */
public abstract class MiuraCommand {

    protected static ApduCommand createCommand(byte cla, byte ins, byte p1, byte p2) {
        return new ApduCommand(cla, ins, p1, p2);
    }

    protected static ApduCommand createCommand(byte cla, byte ins, byte p1, byte p2, byte[] data) {
        return new ApduCommand(cla, ins, p1, p2, data);
    }

    protected abstract ApduCommand buildCommand();

    /**
     * Calls buildCommand on every call, so each packet reflects the subclass state at that moment.
     */
    public final MiuraIsoPacket toPacket() {
        ApduCommand command = buildCommand();
        return new MiuraIsoPacket((byte) 0, command.serialize());
    }
}
