/*
 * Builds the DFA222 select-language TLV by encoding a language string with EnDecodeHelper.toAscii.
 * There is no wrap method, so this class only produces the tag and never parses it.
 */
package io.mpos.specs.emv;

import io.mpos.specs.bertlv.mapped.MappedAlphanumericTlv;
import io.mpos.specs.helper.ByteHelper;
import io.mpos.specs.helper.EnDecodeHelper;

/**
 * Tag 0xDFA222 (Select Language) 
 * Contains the customer preferred language, encoded as ASCII.
 */
public class TagSelectLanguage extends MappedAlphanumericTlv {

    public static int TAG = 0xDFA222;
    public static byte[] TAG_BYTES = ByteHelper.intToStrippedByteArray(TAG);

    private TagSelectLanguage(byte[] value) {
        super(TAG_BYTES, value);
    }
    
    /**
     * The string's length is not checked, so the tag's value is as long as the encoded form.
     */
    public static TagSelectLanguage create(String customerPreferredLanguage) {
        byte[] value = EnDecodeHelper.toAscii(customerPreferredLanguage);

        return new TagSelectLanguage(value);
    }

    public String getDescription() {
        return "Contains the selected language to be sent to the terminal";
    }

}
