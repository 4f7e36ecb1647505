/*
 * Builds a command with no data whose only variable header byte is the third, taken from the
 * chosen ArchiveOperation: 0x00 for Archive, 0x01 for Remove.
 */
package io.mpos.accessories.miura.obfuscated;

import io.mpos.specs.iso7816.ApduCommand;

public final class ArchiveOrRemoveCommand extends MiuraCommand {

    private final ArchiveOperation operation;

    public ArchiveOrRemoveCommand(ArchiveOperation operation) {
        super();
        this.operation = operation;
    }

	@Override
	protected final ApduCommand buildCommand() {
	    return operation.buildCommand(this);
	}

    public enum ArchiveOperation {
        Archive((byte) 0x00), Remove((byte) 0x01);

        private final byte code;

        ArchiveOperation(byte code) {
            this.code = code;
        }

        /**
         * The passed command is not read, so the result depends only on this constant's code.
         */
        final ApduCommand buildCommand(MiuraCommand command) {
            return MiuraCommand.createCommand((byte) 0xD0, (byte) 0xE1, code, (byte) 0x00);
        }
    }
}
