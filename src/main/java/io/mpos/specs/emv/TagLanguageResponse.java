/*
 * Builds the language response TLV (tag DFA220) from a string of languages. create converts the
 * string to ASCII bytes through EnDecodeHelper and wraps them in an alphanumeric TLV. There is no
 * wrap method and no length check on the result.
 */
package io.mpos.specs.emv;

import io.mpos.specs.bertlv.mapped.MappedAlphanumericTlv;
import io.mpos.specs.helper.ByteHelper;
import io.mpos.specs.helper.EnDecodeHelper;

/*
tag: DFA220
 */
public class TagLanguageResponse extends MappedAlphanumericTlv {
    
    public static int TAG = 0xDFA220;
    public static byte[] TAG_BYTES = ByteHelper.intToStrippedByteArray(TAG);

    private TagLanguageResponse(final byte[] value) {
        super(TAG_BYTES, value);
    }

    public static TagLanguageResponse create(final String languages) {
        final byte[] value = EnDecodeHelper.toAscii(languages);
        return new TagLanguageResponse(value);
    }
    
    @Override
    public String getDescription() {
        return "Retrieves the supported languages list from the terminal";
    }

}
