/*
 * Binary TLV that packs three PIN entry timeouts into a 6-byte value.
 */
package io.mpos.accessories.miura.obfuscated;

import io.mpos.specs.bertlv.mapped.MappedBinaryTlv;
import io.mpos.specs.helper.ByteHelper;

public final class MiuraSecurePrompt extends MappedBinaryTlv {

    private static int tagNumber = 14656006;
    private static byte[] tagBytes = ByteHelper.intToStrippedByteArray(tagNumber);

    private MiuraSecurePrompt(byte[] bytes) {
        super(tagBytes, bytes);
    }

    /**
     * Each timeout takes two bytes, high byte first, in parameter order. For example, 300 becomes
     * 0x01 0x2C.
     */
    public static MiuraSecurePrompt ofValues(int pinBlockTimeout, int pinBlockFirstDigitTimeout, int pinBlockInterDigitTimeout) {

        byte[] bytes = new byte[6];

        // Only the low 16 bits of each timeout are kept, so values above 65535 or below zero lose
        // their upper bits.
        bytes[0] = (byte) (pinBlockTimeout >> 8);
        bytes[1] = (byte) pinBlockTimeout;
        bytes[2] = (byte) (pinBlockFirstDigitTimeout >> 8);
        bytes[3] = (byte) pinBlockFirstDigitTimeout;
        bytes[4] = (byte) (pinBlockInterDigitTimeout >> 8);
        bytes[5] = (byte) pinBlockInterDigitTimeout;

        return new MiuraSecurePrompt(bytes);
    }

    @Override
    public final String getDescription() {
        return "MIURA Secure Prompt";
    }
}
