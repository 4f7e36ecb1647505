/*
 * Builds a command carrying the given text, encoded as Windows-1252 bytes, as data; the third
 * header byte is 0x00 when selectFirst is set and 0x01 otherwise.
 */
package io.mpos.accessories.miura.obfuscated;

import io.mpos.specs.helper.EnDecodeHelper;
import io.mpos.specs.iso7816.ApduCommand;

public final class SelectFileCommand extends MiuraCommand {

    private final String text;
    private final boolean selectFirst;

    public SelectFileCommand(String text, boolean selectFirst) {
        super();

        this.text = text;
        this.selectFirst = selectFirst;
    }

	@Override
	protected final ApduCommand buildCommand() {
        byte[] data = EnDecodeHelper.toWindowsCP1252(text);
        return createCommand((byte) 0x00, (byte) 0xA4,
                selectFirst ? (byte) 0x00 : (byte) 0x01,
                (byte) 0x00, data);
	}
}
