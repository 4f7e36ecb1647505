package io.mpos.core.common.obfuscated;

import java.nio.charset.StandardCharsets;
import java.util.Base64;

/**
 * Base64 with the flag bits of android.util.Base64, usable off Android: 1 leaves out the padding,
 * 2 writes no line breaks, 4 ends lines with CRLF, 8 uses the URL- and file-safe alphabet.
 */
public final class Base64Util {

    public static final int DEFAULT = 0;
    public static final int NO_PADDING = 1;
    public static final int NO_WRAP = 2;
    public static final int CRLF = 4;
    public static final int URL_SAFE = 8;

    private static final int LINE_LENGTH = 76;

    private Base64Util() {
    }

    /**
     * Decodes text in either alphabet of the flags; line breaks, blanks and missing padding are
     * accepted.
     */
    public static byte[] decode(String data, int flags) {
        // Whitespace is removed first, so the line-wrapped output of encode decodes. Missing
        // padding is accepted by both JDK decoders.
        String clean = data.replaceAll("\\s", "");
        // Only URL_SAFE matters when decoding; the other flags are ignored.
        Base64.Decoder decoder = (flags & URL_SAFE) != 0 ? Base64.getUrlDecoder() : Base64.getDecoder();
        return decoder.decode(clean);
    }

    public static String encode(byte[] data, int flags) {
        Base64.Encoder encoder = (flags & URL_SAFE) != 0 ? Base64.getUrlEncoder() : Base64.getEncoder();
        if ((flags & NO_PADDING) != 0) {
            encoder = encoder.withoutPadding();
        }
        // Base64 output is plain ASCII.
        String encoded = new String(encoder.encode(data), StandardCharsets.US_ASCII);
        if ((flags & NO_WRAP) != 0) {
            return encoded;
        }
        String lineEnd = (flags & CRLF) != 0 ? "\r\n" : "\n";
        StringBuilder wrapped = new StringBuilder();
        // Each line, including the last, ends with lineEnd. 100 characters give 76 plus lineEnd,
        // then 24 plus lineEnd; empty input gives an empty string.
        for (int i = 0; i < encoded.length(); i += LINE_LENGTH) {
            wrapped.append(encoded, i, Math.min(encoded.length(), i + LINE_LENGTH)).append(lineEnd);
        }
        return wrapped.toString();
    }
}
