/*
 * Builds a fixed command with no payload by passing four constant header bytes to the inherited
 * createCommand.
 */
package io.mpos.accessories.miura.obfuscated;

import io.mpos.specs.iso7816.ApduCommand;

public final class ClearDisplayCommand extends MiuraCommand {

    @Override
    protected final ApduCommand buildCommand() {
        return createCommand((byte) 0xd0, (byte) 0x02, (byte) 0x00, (byte) 0x00);
    }
}
