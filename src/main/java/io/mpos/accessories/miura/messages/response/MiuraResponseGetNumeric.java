/*
 * Interprets a reader's reply to a numeric entry request. Three specific status byte pairs end
 * construction early, either as a cancel flag or as an error object. Any other status code except
 * 16 throws. A successful reply is validated and the string of its numeric data tag becomes value,
 * so value is null whenever cancelled is true or error is set.
 */
package io.mpos.accessories.miura.messages.response;

import io.mpos.accessories.miura.obfuscated.NumericDataTlv;
import io.mpos.accessories.miura.obfuscated.ResponseTemplateE1Tlv;
import io.mpos.errors.ErrorType;
import io.mpos.errors.MposError;
import io.mpos.shared.errors.DefaultMposError;

public class MiuraResponseGetNumeric extends MiuraResponse {
    /**
     * True only for status bytes 0x9F 0x41. In that case value and error stay null.
     */
    private boolean cancelled = false;
    /**
     * Holds an update-required error for 0x9F 0x0D or an internal-inconsistency error for 0x9F
     * 0x14. In both cases value stays null.
     */
    private MposError error;
    private String value;

    private MiuraResponseGetNumeric(MiuraResponse rawResponse) throws MiuraResponseException
    {
        super(rawResponse);


        if (rawResponse.getSWCode() != 16) {
            if(rawResponse.getSw1() == (byte)0x9f && rawResponse.getSw2() == (byte)0x41) {
                cancelled = true;
                return;
            } else if(rawResponse.getSw1() == (byte)0x9F && rawResponse.getSw2() == (byte)0x0D) {
                error = new DefaultMposError(ErrorType.ACCESSORY_REQUIRES_UPDATE);
                return;
            } else if (rawResponse.getSw1() == (byte)0x9F && rawResponse.getSw2() == (byte)0x14) {
                error = new DefaultMposError(ErrorType.INTERNAL_INCONSISTENCY);
                return;
            }
            // Every other failing status, including other second bytes after 0x9F, fails wrap.
            throw new MiuraResponseException(this, "Unknown error");
        }

        validate();

        // A failed lookup of the numeric data tag after a successful status also propagates out of
        // wrap.
        NumericDataTlv numericDataTlv = NumericDataTlv.parse(getPrimitiveTlv(NumericDataTlv.tag));
        value = numericDataTlv.getValueAsString();
    }

    @Override
    protected final byte[][] getExpectedTags() {
        return new byte[][]{ResponseTemplateE1Tlv.tag, NumericDataTlv.tag};
    }


    public static MiuraResponseGetNumeric wrap(MiuraResponse rawResponse) throws MiuraResponseException
    {
        return new MiuraResponseGetNumeric(rawResponse);
    }

    public final boolean getCancelled()
    {
        return this.cancelled;
    }

    public final MposError getError() { return this.error; }

    public final String getValue()
    {
        return this.value;
    }

}
