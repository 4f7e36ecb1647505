/*
 * Converts a millisecond timeout into a one-byte numeric TLV, counted in units of 10 ms, under a
 * private fixed tag.
 */
package io.mpos.accessories.miura.obfuscated;

import io.mpos.specs.bertlv.mapped.MappedNumericTlv;
import io.mpos.specs.helper.ByteHelper;

public final class TimeoutTlv extends MappedNumericTlv {

    private static byte[] tag = ByteHelper.intToStrippedByteArray(0x00DFA303);

    private TimeoutTlv(byte[] value) {
        super(tag, value);
    }

    public static TimeoutTlv fromMillis(int timeoutInMs) {

        // Integer division drops the remainder: 1505 ms gives 150, and 2559 ms gives 255, which
        // still passes the check below.
        int timeoutInMsInHundreds = timeoutInMs / 10;

        //ensure value to be one byte and be less than or equal to 255.
        if (timeoutInMsInHundreds > 255) {
            throw new IllegalArgumentException("The given timeout of " + timeoutInMs + "ms is too large. Maximum value is 2550ms.");
        }

        byte[] value = new byte[]{(byte) timeoutInMsInHundreds};
        return new TimeoutTlv(value);
    }

    @Override
    public final String getDescription() {
        return "MIURA Timeout";
    }
}
