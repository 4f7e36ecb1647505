/*
 * Pulls online PIN results out of a reader reply as raw byte arrays. After validation, when a TLV
 * body exists, the two PIN block tags are required and the MAC data and key serial tags are read
 * as an optional pair. All four getters return null when the reply has no TLV body.
 */
package io.mpos.accessories.miura.messages.response;

import io.mpos.accessories.miura.obfuscated.MacDataTlv;
import io.mpos.accessories.miura.obfuscated.OnlinePinBlockSecondTlv;
import io.mpos.accessories.miura.obfuscated.OnlinePinBlockTlv;
import io.mpos.accessories.miura.obfuscated.SredKeySerialTlv;

public class MiuraResponseOnlinePIN extends MiuraResponse {
    private byte[] pinBlock;
    private byte[] pinBlockKsn;
    private byte[] pinKsn;
    private byte[] pinCheck;

    private MiuraResponseOnlinePIN(MiuraResponse rawResponse) throws MiuraResponseException {
        super(rawResponse);
        validate();

        // A reply without a TLV body is accepted and leaves every field null.
        if (tlv != null) {
            OnlinePinBlockTlv onlinePinBlockTlv = OnlinePinBlockTlv.parse(getPrimitiveTlv(OnlinePinBlockTlv.tag));
            OnlinePinBlockSecondTlv onlinePinBlockSecondTlv = OnlinePinBlockSecondTlv.parse(getPrimitiveTlv(OnlinePinBlockSecondTlv.tag));
            pinBlock = onlinePinBlockTlv.getValue();
            pinBlockKsn = onlinePinBlockSecondTlv.getValue();
            // Both optional tags are parsed before either field is assigned, so pinKsn and
            // pinCheck are either both set or both null.
            try {
                MacDataTlv macDataTlv = MacDataTlv.parse(getPrimitiveTlv(MacDataTlv.tag));
                SredKeySerialTlv keySerialTlv = SredKeySerialTlv.parse(getPrimitiveTlv(SredKeySerialTlv.tag));
                // pinKsn holds the value of the MAC data tag and pinCheck the value of the key
                // serial tag.
                pinKsn = macDataTlv.getValue();
                pinCheck = keySerialTlv.getValue();
            } catch (MiuraResponseException e) {} //PinKSN & PinCheck is not always present
        }
    }

    public static MiuraResponseOnlinePIN wrap(MiuraResponse rawResponse) throws MiuraResponseException {
        return new MiuraResponseOnlinePIN(rawResponse);
    }

    /**
     * Returns the internal array rather than a copy, and the same holds for the three getters
     * below.
     */
    public final byte[] getPinBlock() {
        return this.pinBlock;
    }

    public final byte[] getPinBlockKsn() {
        return this.pinBlockKsn;
    }

    public final byte[] getPinKsn() {
        return this.pinKsn;
    }

    public final byte[] getPinCheck() {
        return this.pinCheck;
    }
}
