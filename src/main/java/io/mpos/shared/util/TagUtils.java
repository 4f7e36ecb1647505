package io.mpos.shared.util;

import io.mpos.core.common.obfuscated.TerminalVerificationFlag;
import io.mpos.logger.Log;
import io.mpos.specs.bertlv.PrimitiveTlv;
import io.mpos.specs.emv.TagTerminalVerificationResults;

import java.util.EnumSet;

/**
 * Static helpers that read single flags from the terminal verification results carried by an ARQC
 * tag. Every failure path returns false, so callers cannot tell "flag absent" apart from
 * "unreadable input".
 */
public class TagUtils {

    private static final String TAG = "TagUtils";

    /**
     * Checks "TVR" tag for flag to distinguish if PIN was bypassed or not in contact
     * transactions.
     *
     * @param arqc the ARQC to check
     * @return true if PIN was bypassed, false otherwise
     */
    public static boolean isPinBypassed(PrimitiveTlv arqc) {
        return tvrContains(arqc, TerminalVerificationFlag.PIN_ENTRY_REQUIRED_PIN_PAD_PRESENT_BUT_PIN_NOT_ENTERED);
    }

    /**
     * Checks "TVR" tag for flag to distinguish if PIN limit was exceeded in contact
     * transactions.
     *
     * @param arqc the ARQC to check
     * @return true if PIN try limit exceeded, false otherwise
     */
    public static boolean isPinTryLimitExceeded(PrimitiveTlv arqc) {
        return tvrContains(arqc, TerminalVerificationFlag.PIN_TRY_LIMIT_EXCEEDED);
    }

    /**
     * Shared lookup for both public checks. A null ARQC, or TVR bytes that yield no flag set, is
     * logged as a warning and reported as false rather than thrown.
     */
    private static boolean tvrContains(PrimitiveTlv arqc, TerminalVerificationFlag flag) {
        String message;
        if (arqc == null) {
            message = "PrimitiveTlv for ARQC cannot be null";
        } else {
            TagTerminalVerificationResults tvr = TagTerminalVerificationResults.wrap(arqc);

            EnumSet<TerminalVerificationFlag> flags = TerminalVerificationFlag.fromValue(tvr.getValue());
            // A null flag set means the TVR value could not be decoded. It falls through to the
            // warning below instead of raising a NullPointerException on contains.
            if (flags != null) {
                return flags.contains(flag);
            } else {
                message = "Cannot calculate terminal verification results for provided ARQC";
            }
        }
        Log.w(TAG, message);
        return false;
    }
}
