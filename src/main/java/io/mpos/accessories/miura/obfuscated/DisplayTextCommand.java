/*
 * Turns up to four text lines into a single command payload. Each line is cut to 21 characters and
 * ended with a carriage return, then the text is encoded as Windows-1252 or UTF-8. The line count
 * and the encoding are also signalled through the third and fourth header bytes. setUtf8 must be
 * called before buildCommand for the encoding choice to take effect.
 */
package io.mpos.accessories.miura.obfuscated;

import io.mpos.specs.helper.EnDecodeHelper;
import io.mpos.specs.iso7816.ApduCommand;

public final class DisplayTextCommand extends MiuraCommand {

    private final String[] lines;
    private final boolean threeLines;
    private boolean utf8;

    public DisplayTextCommand(String[] lines, boolean threeLines) {
        this.lines = lines;
        this.threeLines = threeLines;
    }

    public final void setUtf8(boolean isUtf8) {
        this.utf8 = isUtf8;
    }

    @Override
    protected final ApduCommand buildCommand() {

        // A three-line request caps the loop at 3 lines, otherwise at 4; extra array elements are
        // ignored, and a null element fails at length().
        int maxNumberOfLines = this.threeLines ? 3 : 4;

        StringBuilder displaytext = new StringBuilder();

        // every line is cut to 21 characters and terminated by a carriage return
        for (int i = 0; i < lines.length && i < maxNumberOfLines; i++) {
            String text = lines[i];
            String trimmedText;

            // Example: a 25-character line keeps only its first 21 characters before the carriage
            // return is appended.
            if (text.length() > 21) {
                trimmedText = text.substring(0,21);
            } else {
                trimmedText = text;
            }

            displaytext.append(trimmedText);
            displaytext.append('\r');
        }

        String text = displaytext.toString();
        byte[] cp1252Data = EnDecodeHelper.toWindowsCP1252(text);
        byte[] data = utf8 ? EnDecodeHelper.toUtf8(text) : cp1252Data;

        return createCommand((byte)0xd2,
                (byte)0x01,
                threeLines ? (byte)0x01 : (byte)0x00,
                utf8 ? (byte)0x80 : (byte)0x00,
                data);
    }
}
