package io.mpos.accessories.miura.obfuscated;

import io.mpos.specs.iso7816.ApduCommand;

/**
 * BATTERY STATUS (D0 62): asks for the charging state and level. P1 01 also switches on unsolicited battery updates.
 */
public final class BatteryStatusRequest extends MiuraCommand {

    private final boolean notifyChanges;

    public BatteryStatusRequest(boolean notifyChanges) {
        super();
        this.notifyChanges = notifyChanges;
    }

    @Override
    protected final ApduCommand buildCommand() {
        // P1 01 also asks for unsolicited battery updates, while 00 is a one-off query; P2 is
        // always 00.
        return createCommand((byte) 0xD0, (byte) 0x62, notifyChanges ? (byte) 0x01 : (byte) 0x00, (byte) 0x00);
    }
}
