/*
 * Reads a file size from a reader's select-file reply. The file control information template is
 * required. Inside it, the tag typed as response message template format 1 is read as a 32-bit
 * unsigned size. When that tag cannot be found, the size stays 0.
 */
package io.mpos.accessories.miura.messages.response;

import io.mpos.specs.bertlv.ConstructedTlv;
import io.mpos.specs.emv.TagDedicatedFileName;
import io.mpos.specs.emv.TagFileControlInformationTemplate;
import io.mpos.specs.emv.TagResponseMessageTemplateFormat1;
import io.mpos.specs.helper.ByteHelper;
import io.mpos.specs.helper.EnDecodeHelper;

public class MiuraResponseSelectFile extends MiuraResponse {

    /**
     * Stays 0 when the size tag is missing from the template.
     */
    private int fileSize;

    private MiuraResponseSelectFile(MiuraResponse rawResponse) throws MiuraResponseException {
        super(rawResponse);
        validate();

        // requireTlv must return a constructed element here for the cast to succeed.
        TagFileControlInformationTemplate fileControlInformationTemplate =
                TagFileControlInformationTemplate.wrap((ConstructedTlv)requireTlv(TagFileControlInformationTemplate.TAG_BYTES));

        try {
            TagDedicatedFileName tagDedicatedFileName = TagDedicatedFileName.wrap(findPrimitiveTlv(fileControlInformationTemplate, TagDedicatedFileName.TAG_BYTES));
            String fileName = EnDecodeHelper.fromAscii(tagDedicatedFileName.getValue());
        } catch (MiuraResponseException e) {
            /*
                No action required, the file name is not used.
             */
        }

        // A failed lookup of the size tag is swallowed, so the reply is still accepted with
        // fileSize at 0.
        try
        {
            TagResponseMessageTemplateFormat1 tagResponseMessageTemplateFormat1 =
                    TagResponseMessageTemplateFormat1.wrap(findPrimitiveTlv(fileControlInformationTemplate, TagResponseMessageTemplateFormat1.TAG_BYTES));

            // The value bytes of the tag are converted with to32BitUnsignedInteger before being
            // stored in an int field.
            this.fileSize = ByteHelper.to32BitUnsignedInteger(tagResponseMessageTemplateFormat1.getValue());

        } catch (MiuraResponseException e) {
            /*
                No action required
             */
        }
    }

    @Override
    protected final byte[][] getExpectedTags() {
        // Only the file control information template is declared as expected; unlike the other
        // responses here, there is no E1 template.
        return new byte[][]{TagFileControlInformationTemplate.TAG_BYTES};
    }

    public static MiuraResponseSelectFile wrap(MiuraResponse rawResponse) throws MiuraResponseException
    {
        return new MiuraResponseSelectFile(rawResponse);
    }

    public final int getFileSize()
    {
        return this.fileSize;
    }
}
