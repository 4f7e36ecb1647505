package io.mpos.accessories.miura.obfuscated;

import io.mpos.specs.bertlv.mapped.MappedBinaryTlv;
import io.mpos.specs.helper.ByteHelper;

/**
 * Keyboard control sent with a secure prompt: which card field the keypad input is for.
 */
public final class KeyboardControlTlv extends MappedBinaryTlv {

    /**
     * Computed once and shared by every instance; it is an array, so it must never be modified.
     */
    public static final byte[] TAG = ByteHelper.intToStrippedByteArray(0x00DFA206);

    private KeyboardControlTlv(byte[] value) {
        super(TAG, value);
    }

    /**
     * The value is passed on as given; it is neither checked nor copied here.
     */
    public static KeyboardControlTlv ofBytes(byte[] value) {
        return new KeyboardControlTlv(value);
    }

    @Override
    public final String getDescription() {
        return "MIURA Keyboard Control";
    }
}
