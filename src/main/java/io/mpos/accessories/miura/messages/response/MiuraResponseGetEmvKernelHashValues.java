/*
 * Reads the EMV kernel hash from a fixed-length reader response. A status code other than 16
 * either records an accessory error, for status bytes 0x9F 0xE0, or throws. A successful reply
 * must carry exactly 16 data bytes, and bytes 8 to 11 become the hex hash string.
 */
package io.mpos.accessories.miura.messages.response;

import io.mpos.errors.ErrorType;
import io.mpos.errors.MposError;
import io.mpos.shared.errors.DefaultMposError;
import io.mpos.specs.helper.ByteHelper;

import java.util.Arrays;

public class MiuraResponseGetEmvKernelHashValues extends MiuraResponse {
    /**
     * Set only on the 0x9F 0xE0 path, where hashValue stays null.
     */
    private MposError error;
    private String hashValue;

    private MiuraResponseGetEmvKernelHashValues(MiuraResponse rawResponse) throws MiuraResponseException {
        super(rawResponse);

        if(rawResponse.getSWCode() != 16) {
            if(getSw1() == (byte)0x9F && getSw2() == (byte)0xe0) {
                error = new DefaultMposError(ErrorType.ACCESSORY_ERROR);
                return;
            }

            // Any other failing status byte pair fails wrap instead of producing an error object.
            throw new MiuraResponseException(this, "Unknown error");
        }

        if(getData().length != 16) {
            throw new MiuraResponseException(this, "Wrong length");
        }

        validate();

        // The end index of copyOfRange is exclusive, so this takes the four bytes at offsets 8
        // through 11 of the 16.
        hashValue = ByteHelper.toHexShortString(Arrays.copyOfRange(getData(), 8, 12));
    }

    public static MiuraResponseGetEmvKernelHashValues wrap(MiuraResponse rawResponse) throws MiuraResponseException
    {
        return new MiuraResponseGetEmvKernelHashValues(rawResponse);
    }

    public final String getHashValue()
    {
        return this.hashValue;
    }

    public final MposError getError() { return this.error; }
}
