package io.mpos.specs.helper;

import java.util.Locale;

/**
 * Byte and hex helpers used by the TLV and protocol classes.
 */
public final class ByteHelper {

    private static final char[] HEX_DIGITS = "0123456789ABCDEF".toCharArray();

    private ByteHelper() {
    }

    /**
     * Upper-case hex of the bytes, two digits each with no separator, e.g. {0x9F, 0x02} gives
     * "9F02". Null gives null.
     */
    public static String toHexShortString(byte[] data) {
        if (data == null) {
            return null;
        }
        char[] chars = new char[data.length * 2];
        for (int i = 0; i < data.length; i++) {
            // The shift sign-extends negative bytes, so the mask is needed. Byte 0x9F is -97, >> 4
            // gives -7, and & 0x0F gives 9.
            chars[i * 2] = HEX_DIGITS[(data[i] >> 4) & 0x0F];
            chars[i * 2 + 1] = HEX_DIGITS[data[i] & 0x0F];
        }
        return new String(chars);
    }

    /**
     * Readable hex for logs: each byte as 0xNN, separated by spaces, e.g. "0x9F 0x02". Null gives
     * "null".
     */
    public static String toHexString(byte... data) {
        if (data == null) {
            return "null";
        }
        // Five chars per byte ("0x", two digits and a space) is one more than the last byte needs.
        StringBuilder builder = new StringBuilder(data.length * 5);
        for (int i = 0; i < data.length; i++) {
            if (i > 0) {
                builder.append(' ');
            }
            builder.append("0x").append(HEX_DIGITS[(data[i] >> 4) & 0x0F]).append(HEX_DIGITS[data[i] & 0x0F]);
        }
        return builder.toString();
    }

    /**
     * Readable hex of a number for logs, e.g. 0x9000 gives "9000"; at least two digits.
     */
    public static String toHexString(int value) {
        // Negative values give all eight digits, e.g. -1 gives "FFFFFFFF". Zero gives "0", padded
        // below to "00".
        String hex = Integer.toHexString(value).toUpperCase(Locale.ROOT);
        return hex.length() % 2 == 0 ? hex : "0" + hex;
    }

    /**
     * Parses hex digits (either case, spaces and colons ignored, e.g. "30:38") into bytes. An odd number of digits is
     * padded with a leading zero, e.g. "978" gives 09 78, as numeric values are right-aligned. A
     * non-hex character throws IllegalArgumentException; null gives null.
     */
    public static byte[] fromHexString(String hex) {
        if (hex == null) {
            return null;
        }
        // Separators are removed before the parity check, so "9:78" is padded like "978". An empty
        // string gives an empty array.
        String digits = hex.replace(" ", "").replace(":", "").toUpperCase(Locale.ROOT);
        if (digits.length() % 2 != 0) {
            // The zero goes on the left so the value stays right-aligned: "978" becomes "0978",
            // giving 09 78.
            digits = "0" + digits;
        }
        byte[] result = new byte[digits.length() / 2];
        for (int i = 0; i < result.length; i++) {
            int high = Character.digit(digits.charAt(i * 2), 16);
            int low = Character.digit(digits.charAt(i * 2 + 1), 16);
            // This catches any non-hex character, including the x of a "0x" prefix.
            if (high < 0 || low < 0) {
                throw new IllegalArgumentException("Not a hex string: " + hex);
            }
            result[i] = (byte) ((high << 4) | low);
        }
        return result;
    }

    /**
     * The big-endian bytes of the value without its leading zero bytes, e.g. 0x00DFA101 gives
     * DF A1 01. Zero gives the single byte 00.
     */
    public static byte[] intToStrippedByteArray(int value) {
        int length = 4;
        // Only leading zero bytes are dropped, so 0x00DF0001 gives DF 00 01. The length > 1 guard
        // keeps one byte for zero. A negative value keeps all four bytes.
        while (length > 1 && ((value >>> ((length - 1) * 8)) & 0xFF) == 0) {
            length--;
        }
        byte[] result = new byte[length];
        for (int i = 0; i < length; i++) {
            result[i] = (byte) (value >>> ((length - 1 - i) * 8));
        }
        return result;
    }

    /**
     * The low 24 bits of the value as three big-endian bytes.
     */
    public static byte[] intTo24BitArray(int value) {
        // Bits above 24 are dropped, e.g. 0x01234567 gives 23 45 67.
        return new byte[]{(byte) (value >>> 16), (byte) (value >>> 8), (byte) value};
    }

    /**
     * The value as packed BCD with the given number of digits, right-aligned and padded with
     * leading zeros, e.g. (123, 4) gives 01 23. An odd digit count gets one more leading zero
     * digit; digits that do not fit are cut off on the left.
     */
    public static byte[] intToBCD(int value, int numDigits) {
        // An odd count is rounded up to even: 3 becomes 4, so (123, 3) gives 01 23. A count of 0
        // gives an empty array. A negative odd count gives a negative size and throws
        // NegativeArraySizeException.
        int digitCount = numDigits + (numDigits % 2);
        byte[] result = new byte[digitCount / 2];
        // The value is widened to long before abs, because Math.abs(Integer.MIN_VALUE) stays
        // negative as an int. The sign is dropped, so -123 encodes like 123.
        long remaining = Math.abs((long) value);
        // Filling from the last byte cuts excess digits on the left: (12345, 4) gives 23 45.
        for (int i = result.length - 1; i >= 0; i--) {
            int low = (int) (remaining % 10);
            remaining /= 10;
            int high = (int) (remaining % 10);
            remaining /= 10;
            result[i] = (byte) ((high << 4) | low);
        }
        return result;
    }

    /**
     * This undoes the sign of Java bytes, e.g. (byte) 0x9F gives 159 instead of -97.
     */
    public static int signedByteToUnsigned(byte value) {
        return value & 0xFF;
    }

    /**
     * Reads up to four big-endian bytes as an unsigned number; values above Integer.MAX_VALUE wrap
     * into the negative range of the returned int.
     */
    public static int to32BitUnsignedInteger(byte[] data) {
        // Null and an empty array both give 0.
        int result = 0;
        if (data == null) {
            return result;
        }
        // Only the last four bytes are read. Longer input loses its leading bytes, e.g. {0x90,
        // 0x00} gives 0x9000 and {FF, FF, FF, FF} gives -1.
        int start = Math.max(0, data.length - 4);
        for (int i = start; i < data.length; i++) {
            result = (result << 8) | (data[i] & 0xFF);
        }
        return result;
    }
}
