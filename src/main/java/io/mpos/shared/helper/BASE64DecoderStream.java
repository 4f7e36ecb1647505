package io.mpos.shared.helper;

import java.io.FilterInputStream;
import java.io.InputStream;
import java.util.Base64;

/**
 * Decodes a Base64-encoded stream while it is read. Line breaks and other characters outside the
 * Base64 alphabet are skipped.
 */
public class BASE64DecoderStream extends FilterInputStream {

    public BASE64DecoderStream(InputStream in, boolean ignoreErrors) {
        // The MIME decoder skips such characters; the basic decoder would reject them.
        super(Base64.getMimeDecoder().wrap(in));
    }
}
