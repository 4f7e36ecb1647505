/*
 * Builds one prompt command in a mode fixed by the factory used. withPrompt sets mode 1 and
 * requires prompt data, clearDisplay sets mode 0 with no payload, and restoreDisplay sets mode 2
 * with an empty payload. For mode 1, buildCommand turns the prompt's offsets and field type into a
 * secure prompt plus a keyboard-control item inside one serialized template. The mode becomes the
 * third header byte and the flag the fourth.
 */
package io.mpos.accessories.miura.obfuscated;

import io.mpos.errors.ErrorType;
import io.mpos.errors.MposRuntimeException;
import io.mpos.specs.bertlv.PrimitiveTlv;
import io.mpos.specs.iso7816.ApduCommand;
import io.mpos.specs.mpivipa.TagMpiVipaTemplateCommand;

public final class PromptCommand extends MiuraCommand {

    private final byte mode;
    private final PromptData prompt;
    private final boolean flagEnabled;

    private PromptCommand(byte mode) {
        this.mode = mode;
        this.prompt = null;
        this.flagEnabled = false;
    }

    /**
     * Rejects a null prompt for any mode other than 0; restoreDisplay avoids this check by using
     * the one-argument constructor.
     */
    private PromptCommand(byte mode, boolean flagEnabled, PromptData prompt) {
        this.mode = mode;
        this.flagEnabled = flagEnabled;
        this.prompt = prompt;

        if (mode != 0x00 && prompt == null) {
            throw new MposRuntimeException(ErrorType.PARAMETER_MISSING,
                    "Prompt lines cannot be empty or less than three lines");
        }
    }

    public static PromptCommand withPrompt(boolean flagEnabled, PromptData prompt) {
        return new PromptCommand((byte) 0x01, flagEnabled, prompt);
    }

    public static PromptCommand clearDisplay() {
        return new PromptCommand((byte) 0x00);
    }

    public static PromptCommand restoreDisplay() {
        return new PromptCommand((byte) 0x02);
    }

    @Override
    public final ApduCommand buildCommand() {
        byte[] payload;

        switch (mode) {
            case 0x01:
            case 0x02:
                byte promptType = mode;
                // Mode 2 arrives with prompt null, so it is sent with this empty payload.
                payload = new byte[0];

                if (prompt != null) {
                    // Missing offsets default to 0: offsets {4, 9} give a secure prompt of 4, 9,
                    // 0.
                    MiuraSecurePrompt miuraSecurePrompt =
                            MiuraSecurePrompt.ofValues(prompt.offsets.length > 0 ? this.prompt.offsets[0] : 0,
                                    prompt.offsets.length > 1 ? this.prompt.offsets[1] : 0,
                                    prompt.offsets.length > 2 ? this.prompt.offsets[2] : 0);

                    // The field's code is sent as the single keyboard-control byte, for example
                    // 0x06 for CVV.
                    PrimitiveTlv keyboardControl = KeyboardControlTlv.ofBytes(new byte[]{prompt.fieldType.getCode()});
                    TagMpiVipaTemplateCommand tlv = new TagMpiVipaTemplateCommand(miuraSecurePrompt, keyboardControl);
                    payload = tlv.serialize();
                }

                return createCommand((byte) 0xd2,
                        (byte) 0xe0,
                        promptType,
                        flagEnabled ? (byte) 0x01 : 0x00,
                        payload);
            case 0x00:
                // Clear sends no payload. flagEnabled is always false here, because clearDisplay
                // uses the one-argument constructor.
                return createCommand((byte) 0xd2, (byte) 0xe0, mode, flagEnabled ? (byte) 0x01 : 0x00);
            default:
                return null;
        }
    }

    /**
     * buildCommand reads fieldType and offsets, while enabled is exposed only through getEnabled.
     */
    public static final class PromptData {
        private CardDataField fieldType;
        private int[] offsets;
        private boolean enabled;

        public PromptData(CardDataField keyboardControl, int[] offsets, boolean enabled) {
            this.fieldType = keyboardControl;
            this.offsets = offsets;
            this.enabled = enabled;
        }

        public final boolean getEnabled() {
            return enabled;
        }
    }

    public enum CardDataField {
        PAN((byte)0x01),
        EXPIRY_DATE_MMYY((byte)0x05),
        CVV((byte)0x06);

        private byte code;

        CardDataField(byte code) {
            this.code = code;
        }

        final byte getCode() {
            return this.code;
        }
    }

}
