/*
 * Converts between byte arrays and strings: text in named charsets, hex and BCD digits via
 * ByteHelper, plus regex-based filters that strip characters from strings. Each charset method
 * looks the charset up by name and turns the checked UnsupportedEncodingException into an
 * unchecked RuntimeException, so callers need no try block.
 */
package io.mpos.specs.helper;

import java.io.UnsupportedEncodingException;
import java.util.regex.Pattern;

/**
 * Provides helper methods for encoding and decoding operations.
 */
public class EnDecodeHelper {

    private static final Pattern REGEX_NOT_ALPHABETIC = Pattern.compile("[^a-zA-Z]");
    private static final Pattern REGEX_NOT_ALPHANUMERIC = Pattern.compile("[^a-zA-Z0-9]");
    private static final Pattern REGEX_NOT_NUMERIC = Pattern.compile("[^0-9]");
    /**
     * Matches any run of F or f at the very end, so "1234FF" becomes "1234" while an F inside, as
     * in "12F3", stays.
     */
    private static final Pattern REGEX_TRAILING_FS = Pattern.compile("[fF]*$");
    private static final Pattern REGEX_LEADING_ZEROS = Pattern.compile("^0*");

    /**
     * Renders the bytes as hex digits and reads that text as a decimal number, so packed BCD 0x12
     * 0x34 gives 1234. A nibble of A to F makes Long.parseLong throw NumberFormatException, as
     * does a value above Long.MAX_VALUE, which ten bytes of twenty digits can exceed.
     */
    public static long decodeBCD(byte[] bytes) {
        if (bytes == null) {
            throw new IllegalArgumentException("The array must not be null.");
        } else {
            return Long.parseLong(fromHex(bytes), 10);
        }
    }

    public static String fromAscii(byte[] bytes) {
        try {
            return new String(bytes, "US-ASCII");
        } catch (UnsupportedEncodingException e) {
            throw new RuntimeException("Couldn't decode array as 'US-ASCII'.", e);
        }
    }

    public static String fromHex(byte[] bytes) {
        if (bytes == null) {
            throw new IllegalArgumentException("The array must not be null.");
        } else {
            return ByteHelper.toHexShortString(bytes);
        }
    }

    public static String fromISOLatin1(byte[] bytes) {
        try {
            return new String(bytes, "ISO-8859-1");
        } catch (UnsupportedEncodingException e) {
            throw new RuntimeException("Couldn't decode array as 'ISO-8850-1'.", e);
        }
    }

    /**
     * Java's UTF-16 decoder reads a leading byte order mark to choose the byte order and assumes
     * big-endian when there is none.
     */
    public static String fromUtf16Unicode(byte[] bytes) {
        try {
            return new String(bytes, "UTF-16");
        } catch (UnsupportedEncodingException e) {
            throw new RuntimeException("Couldn't decode array as 'UTF-16'.", e);
        }
    }

    public static String fromUtf8(byte[] bytes) {
        try {
            return new String(bytes, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            throw new RuntimeException("Couldn't decode array as 'UTF-8'.", e);
        }
    }

    /**
     * Pattern.matcher rejects null with NullPointerException, so this and the other filters need a
     * non-null value; an empty string returns empty.
     */
    public static String removeAllExceptAlphabetic(String value) {
        return REGEX_NOT_ALPHABETIC.matcher(value).replaceAll("");
    }

    public static String removeAllExceptAlphanumeric(String value) {
        return REGEX_NOT_ALPHANUMERIC.matcher(value).replaceAll("");
    }

    public static String removeAllExceptNumeric(String value) {
        return REGEX_NOT_NUMERIC.matcher(value).replaceAll("");
    }

    /**
     * Unlike the other filters, null or empty input gives "" instead of failing; "00120" becomes
     * "120", and an all-zero string such as "000" becomes "0" rather than empty.
     */
    public static String removeLeadingZeros(String value) {
        if (value == null || value.length() == 0) {
            return "";
        }
        String result = REGEX_LEADING_ZEROS.matcher(value).replaceAll("");
        if (result.length() == 0) {
            return "0";
        } else {
            return result;
        }
    }

    public static String removeTrailingFs(String value) {
        return REGEX_TRAILING_FS.matcher(value).replaceAll("");
    }

    public static byte[] toAscii(String value) {
        try {
            return value.getBytes("US-ASCII");
        } catch (UnsupportedEncodingException e) {
            throw new RuntimeException("Couldn't encode string as 'US-ASCII'.", e);
        }
    }

    /**
     * Null is rejected here with IllegalArgumentException before ByteHelper sees it; the hex
     * parsing itself happens there.
     */
    public static byte[] toHex(String value) {
        if (value == null) {
            throw new IllegalArgumentException("The string must not be null.");
        } else {
            return ByteHelper.fromHexString(value);
        }
    }

    public static byte[] toISOLatin1(String value) {
        try {
            return value.getBytes("ISO-8859-1");
        } catch (UnsupportedEncodingException e) {
            throw new RuntimeException("Couldn't encode string as 'ISO-8850-1'.", e);
        }
    }

    public static byte[] toUtf8(String value) {
        try {
            return value.getBytes("UTF-8");
        } catch (UnsupportedEncodingException e) {
            throw new RuntimeException("Couldn't encode string as 'UTF-8'.", e);
        }
    }

    /**
     * Converts a string to the Windows-1252 character set.
     * Note that the returned byte values are signed.
     *
     * @param value The {@link String} to convert.
     * @return A byte array containing the string value encoded according to Windows-1252.
     */
    public static byte[] toWindowsCP1252(String value) {
        // CP1252 is not among the charsets every Java platform must provide (US-ASCII, ISO-8859-1,
        // UTF-8 and UTF-16 are), so unlike the other charset methods this catch can fire on some
        // runtimes.
        try {
            return value.getBytes("CP1252");
        } catch (UnsupportedEncodingException e) {
            throw new RuntimeException("Couldn't encode string as 'CP1252'.", e);
        }
    }

}
