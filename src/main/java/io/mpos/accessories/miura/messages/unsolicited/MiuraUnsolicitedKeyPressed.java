/*
 * Wraps an unsolicited key-press message: the private constructor that wrap calls reads one key
 * code from the keyboard data element and rejects any code outside a fixed set.
 */
package io.mpos.accessories.miura.messages.unsolicited;

import io.mpos.accessories.miura.messages.response.MiuraResponse;
import io.mpos.accessories.miura.messages.response.MiuraResponseException;
import io.mpos.accessories.miura.obfuscated.KeyboardDataTlv;
import io.mpos.accessories.miura.obfuscated.ResponseTemplateE1Tlv;
import io.mpos.specs.helper.ByteHelper;

public class MiuraUnsolicitedKeyPressed extends MiuraResponse {
    /**
     * Stays -1 only until the constructor runs, so any object that wrap returns holds one of the
     * four accepted codes.
     */
    private byte keyCode = -1;

    //--------------------------------------------------------------------------
    public static MiuraUnsolicitedKeyPressed wrap(MiuraResponse response)
            throws MiuraResponseException
    {
        return new MiuraUnsolicitedKeyPressed(response);
    }

    //--------------------------------------------------------------------------
    @Override
    final protected boolean expectsUnsolicited()
    {
        return true;
    }

    //--------------------------------------------------------------------------
    @Override
    final protected byte[][] getExpectedTags()
    {
        return new byte[][] {
                ResponseTemplateE1Tlv.TAG,
                KeyboardDataTlv.TAG,
        };
    }

    //--------------------------------------------------------------------------
    // getter
    //--------------------------------------------------------------------------
    final public byte getKeyCode()
    {
        return keyCode;
    }

    //--------------------------------------------------------------------------
    // private members
    //--------------------------------------------------------------------------

    //--------------------------------------------------------------------------
    private MiuraUnsolicitedKeyPressed(MiuraResponse response)
            throws MiuraResponseException
    {
        super(response);
        validate();

        // Only the first byte of the keyboard data value is used.
        byte value = KeyboardDataTlv.parse(
                getPrimitiveTlv(KeyboardDataTlv.TAG)).getValue()[0];
        // keyCode is assigned before the check, but a rejected code throws out of the constructor,
        // so wrap never returns an object holding it.
        keyCode = value;

        // Four byte values pass. Anything else, such as 0x41, throws MiuraResponseException with
        // the code rendered by ByteHelper.toHexString in the message.
        switch (value) {
            case (byte) 0x82:
            case (byte) 0x00:
            case (byte) 0x0D:
            case (byte) 0x1B:
                break;
            default:
                throw new MiuraResponseException(this,
                        "Unknown key code: " + ByteHelper.toHexString(keyCode));
        }
    }
}
