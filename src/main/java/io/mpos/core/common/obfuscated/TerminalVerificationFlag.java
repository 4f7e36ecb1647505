package io.mpos.core.common.obfuscated;

import java.util.EnumSet;

/**
 * The flags of the EMV Terminal Verification Results (tag 95): five bytes, each flag one bit,
 * byte 1 to 5 and bit 8 (most significant) to bit 1 as the EMV book numbers them. Bits that EMV
 * reserves have no flag.
 */
public enum TerminalVerificationFlag {
    // byte 1
    OFFLINE_DATA_AUTHENTICATION_NOT_PERFORMED(1, 8),
    SDA_FAILED(1, 7),
    ICC_DATA_MISSING(1, 6),
    CARD_ON_TERMINAL_EXCEPTION_FILE(1, 5),
    DDA_FAILED(1, 4),
    CDA_FAILED(1, 3),
    // byte 2
    ICC_AND_TERMINAL_DIFFERENT_APPLICATION_VERSIONS(2, 8),
    EXPIRED_APPLICATION(2, 7),
    APPLICATION_NOT_YET_EFFECTIVE(2, 6),
    REQUESTED_SERVICE_NOT_ALLOWED_FOR_CARD_PRODUCT(2, 5),
    NEW_CARD(2, 4),
    // byte 3
    CARDHOLDER_VERIFICATION_NOT_SUCCESSFUL(3, 8),
    UNRECOGNISED_CVM(3, 7),
    PIN_TRY_LIMIT_EXCEEDED(3, 6),
    PIN_ENTRY_REQUIRED_AND_PIN_PAD_NOT_PRESENT_OR_NOT_WORKING(3, 5),
    PIN_ENTRY_REQUIRED_PIN_PAD_PRESENT_BUT_PIN_NOT_ENTERED(3, 4),
    ONLINE_PIN_ENTERED(3, 3),
    // byte 4
    TRANSACTION_EXCEEDS_FLOOR_LIMIT(4, 8),
    LOWER_CONSECUTIVE_OFFLINE_LIMIT_EXCEEDED(4, 7),
    UPPER_CONSECUTIVE_OFFLINE_LIMIT_EXCEEDED(4, 6),
    TRANSACTION_SELECTED_RANDOMLY_FOR_ONLINE_PROCESSING(4, 5),
    MERCHANT_FORCED_TRANSACTION_ONLINE(4, 4),
    // byte 5
    DEFAULT_TDOL_USED(5, 8),
    ISSUER_AUTHENTICATION_FAILED(5, 7),
    SCRIPT_PROCESSING_FAILED_BEFORE_FINAL_GENERATE_AC(5, 6),
    SCRIPT_PROCESSING_FAILED_AFTER_FINAL_GENERATE_AC(5, 5);

    private static final int TVR_LENGTH = 5;

    private final int byteNumber;
    private final int bitNumber;

    TerminalVerificationFlag(int byteNumber, int bitNumber) {
        this.byteNumber = byteNumber;
        this.bitNumber = bitNumber;
    }

    private boolean isSetIn(byte[] tvr) {
        // Bit n is the mask 1 << (n - 1) in array index byte - 1: CDA_FAILED(1, 3) tests tvr[0] &
        // 0x04, and bit 8 is 0x80.
        return (tvr[byteNumber - 1] & (1 << (bitNumber - 1))) != 0;
    }

    /**
     * The flags set in a TVR value, or null when the value is not five bytes long.
     */
    public static EnumSet<TerminalVerificationFlag> fromValue(byte[] tvr) {
        // Null or any length other than five gives null rather than an empty set, so callers must
        // check for null.
        if (tvr == null || tvr.length != TVR_LENGTH) {
            return null;
        }
        // A five-byte value with none of the listed bits set gives an empty set; set bits that
        // have no flag are ignored.
        EnumSet<TerminalVerificationFlag> flags = EnumSet.noneOf(TerminalVerificationFlag.class);
        for (TerminalVerificationFlag flag : values()) {
            if (flag.isSetIn(tvr)) {
                flags.add(flag);
            }
        }
        return flags;
    }
}
