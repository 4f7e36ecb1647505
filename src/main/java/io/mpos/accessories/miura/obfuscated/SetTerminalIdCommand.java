/*
 * Wraps the terminal id in a terminal identification tag, packs it in a template and sends the
 * serialized bytes as the data of a command with fixed header bytes.
 */
package io.mpos.accessories.miura.obfuscated;

import io.mpos.specs.emv.TagTerminalIdentification;
import io.mpos.specs.iso7816.ApduCommand;
import io.mpos.specs.mpivipa.TagMpiVipaTemplateCommand;

public final class SetTerminalIdCommand extends MiuraCommand {

    private final String terminalId;

    public SetTerminalIdCommand(String terminalId) {
        super();
        this.terminalId = terminalId;
    }

    @Override
    public final ApduCommand buildCommand() {
        // The id is converted only when the command is built, not at construction.
        TagTerminalIdentification tlv = TagTerminalIdentification.create(terminalId);
        TagMpiVipaTemplateCommand tlpCommand = new TagMpiVipaTemplateCommand(tlv);

        byte[] data = tlpCommand.serialize();
        return createCommand(
            (byte) 0xDE,
            (byte) 0xD2,
            (byte) 0x00,
            (byte) 0x00, data);
    }
}
