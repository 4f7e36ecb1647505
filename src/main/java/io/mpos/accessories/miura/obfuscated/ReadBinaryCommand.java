/*
 * Builds a read command for length bytes at offset, picking a short form with the offset in the
 * header or a long form that moves the lowest offset byte into the data.
 */
package io.mpos.accessories.miura.obfuscated;

import io.mpos.specs.iso7816.ApduCommand;

public final class ReadBinaryCommand extends MiuraCommand {

    private int offset;
    private int length;

    public ReadBinaryCommand(int offset, int length) {
        super();
        // Offset is capped at 0x7FFFFF, and length must lie between 0 and 0xFC (252) inclusive.
        if(offset > 0x7FFFFF)
            throw new IllegalArgumentException("offset must be <= " + 0x7FFFFF);
        if(length > 0xFC)
            throw new IllegalArgumentException("length must be <= " + 0xFC);
        if(length < 0)
            throw new IllegalArgumentException("length must be >= 0");
        this.offset = offset;
        this.length = length;
    }

    @Override
	public final ApduCommand buildCommand() {
        // when asking for an offset within the short range - send
        // the short APDU offset format.
        if (offset < 0x7FFF) {
            return new ApduCommand((byte) 0x00,
                    (byte) 0xB0,
                    (byte) (offset >> 8),
                    (byte) (offset),
                    (byte) length);
        }

        // Long form, e.g. offset 0x012345 gives 0x81 (0x01 with the 0x80 flag) and 0x23 in the
        // header and 0x45 as data; offset 0x7FFF itself already takes this form.
        byte[] data = new byte[1];
        data[0] = (byte) offset;
        return new ApduCommand((byte) 0x00,
                (byte) 0xB0,
                (byte) ((offset >> 16) | 0x80),
                (byte) (offset >> 8),
                data,
                (byte) length);
    }
}
