package io.mpos.accessories.miura.obfuscated;

import io.mpos.specs.iso7816.ApduCommand;

/**
 * CARD STATUS (D0 60): P1 is a bit mask of the card events the reader reports unsolicited (e.g. 0x1D: status changes, magstripe track data, ...); the reply carries the current card status.
 */
public final class CardDetectionRequest extends MiuraCommand {

    private final byte notifications;

    public CardDetectionRequest(byte notifications) {
        super();
        this.notifications = notifications;
    }

    @Override
    protected final ApduCommand buildCommand() {
        // notifications goes into P1 as given, so whatever bit mask the caller picks is sent
        // unchanged.
        return createCommand((byte) 0xD0, (byte) 0x60, notifications, (byte) 0x00);
    }
}
