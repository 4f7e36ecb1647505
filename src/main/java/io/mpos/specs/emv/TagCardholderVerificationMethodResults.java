/*
 * Carries the three-byte cardholder verification method results (tag 9F34) as a binary TLV. create
 * rejects any other length, and wrap checks the tag before delegating to create, so each instance
 * holds exactly three bytes. The class also publishes named byte codes for CVM outcomes; none of
 * its own methods read them.
 */
package io.mpos.specs.emv;

import io.mpos.specs.bertlv.PrimitiveTlv;
import io.mpos.specs.bertlv.mapped.MappedBinaryTlv;
import io.mpos.specs.helper.ByteHelper;

/*
tag: 9f34
 */
public class TagCardholderVerificationMethodResults extends MappedBinaryTlv {

    /**
     * Named CVM code bytes for callers; values up to 0x7F fit a signed byte, so the casts on these
     * lines leave the numbers unchanged.
     */
    public static final byte MP_CVM_FAIL = (byte) 0x00;
    public static final byte MP_CVM_PLAINTEXT_OFFLINE_PIN = (byte) 0x01;
    public static final byte MP_CVM_ENCIPHERED_ONLINE_PIN = (byte) 0x02;
    public static final byte MP_CVM_PLAINTEXT_OFFLINE_PIN_AND_SIGNATURE = (byte) 0x03;
    public static final byte MP_CVM_ENCIPHERED_OFFLINE_PIN = (byte) 0x04;
    public static final byte MP_CVM_ENCIPHERED_OFFLINE_PIN_AND_SIGNATURE = (byte) 0x05;
    public static final byte MP_CVM_SIGNATURE = (byte) 0x1E;
    public static final byte MP_CVM_NO_CMV = (byte) 0x1F;
    public static final byte MP_CVM_NOT_PERFORMED = (byte) 0x3F;
    
    /**
     * The cast matters here: 0xBF is 191 as an int, beyond the signed byte range, and (byte) 0xBF
     * becomes -65, so comparisons against it must be made between bytes, not against the int 191.
     */
    public static final byte MP_CVM_REMOVE_FAIL_OR_SUCCEEDING_RULE = (byte) 0xBF;
    
    

    public static int TAG = 0x9f34;
    public static byte[] TAG_BYTES = ByteHelper.intToStrippedByteArray(TAG);

    public static int LENGTH = 3;

    private TagCardholderVerificationMethodResults(final byte[] value) {
        super(TAG_BYTES, value);
    }

    public static TagCardholderVerificationMethodResults create(final byte[] value) {
        if (value.length != LENGTH) {
            throw new IllegalArgumentException(
                "The cardholder verification must be exactly " + LENGTH + " bytes long."
            );
        }
        return new TagCardholderVerificationMethodResults(value);
    }

    public static TagCardholderVerificationMethodResults wrap(final PrimitiveTlv primitiveTlv) {
        if (!primitiveTlv.hasThisTag(TAG_BYTES)) {
            throw new IllegalArgumentException("The tag must have the tag of: " + ByteHelper.toHexString(TAG_BYTES));
        }
        return TagCardholderVerificationMethodResults.create(primitiveTlv.getValue());
    }
    
    @Override
    public String getDescription() {
        return "Cardholder verification tag";
    }

}
