/*
 * Interprets a failure reply and maps its second status byte to a FailureReason. No TLV content is
 * checked, since getExpectedTags is not overridden. Only replies whose first status byte is 0x9F
 * are accepted.
 */
package io.mpos.accessories.miura.messages.response;

public class MiuraResponseTransactionFailed extends MiuraResponse {
    private FailureReason reason = FailureReason.Unknown;

    private MiuraResponseTransactionFailed(MiuraResponse response) throws MiuraResponseException {
        super(response);
        this.validate();
        // -97 is the signed byte 0x9F; any other SW1 raises an unchecked RuntimeException rather
        // than MiuraResponseException.
        if (response.getSw1() != -97) {
            throw new RuntimeException("Got response SW1 that i cannot handle!");
        } else {
            this.reason = FailureReason.fromCode(response.getSw2());
        }
    }

    public static MiuraResponseTransactionFailed wrap(MiuraResponse response) throws MiuraResponseException {
        return new MiuraResponseTransactionFailed(response);
    }

    public final FailureReason getReason() {
        return this.reason;
    }

    /**
     * Codes are kept as signed bytes, so (byte) 193 is stored as -63 and equals an SW2 of 0xC1.
     */
    public enum FailureReason {
        Unknown((byte) -1),
        InvalidDataInAPDU((byte) 33),
        TerminalNotReady((byte) 34),
        InvalidCardOrNoCardResponse((byte) 37),
        AlreadyInProgress((byte) 38),
        DataMissingFromAPDU((byte) 39),
        MissingFile((byte) 42),
        ICCReadError((byte) 48),
        InvalidIssuerPublicKey((byte) 64),
        UnsupportedCard((byte) 40),
        NoSmartCard((byte) 35),
        UserCanceled((byte) 65),
        NFCTimedOut((byte) 66),
        NFCOtherInterfaceIccUsed((byte) 67),
        NFCOtherInterfaceMagstripeUsed((byte) 68),
        NFCFallbackToICCorMSR((byte) (193)),
        NFCRestartNFC((byte) (194)),
        NFCFallbackToICCOnly((byte) (195)),
        NFCError((byte) (207));

        private byte code;

        FailureReason(byte code) {
            this.code = code;
        }

        /**
         * Linear search over all constants. A code with no match, such as 0x99, returns Unknown,
         * and so does 0xFF, since Unknown's own code is -1.
         */
        public static FailureReason fromCode(byte code) {
            FailureReason[] values = getValues();
            FailureReason[] candidates = values;
            int count = values.length;

            for (int i = 0; i < count; ++i) {
                FailureReason candidate = candidates[i];
                if (candidate.code == code) {
                    return candidate;
                }
            }

            return Unknown;
        }

        /**
         * Returns a new array on each call, so writing to it affects no other caller.
         */
        public static FailureReason[] getValues() {
            FailureReason[] values = values();
            FailureReason[] copy = new FailureReason[values.length];
            System.arraycopy(values, 0, copy, 0, values.length);
            return copy;
        }
    }
}
