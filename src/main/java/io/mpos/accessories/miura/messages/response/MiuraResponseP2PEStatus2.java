/*
 * Turns a P2PE status byte into separate states for the DUKPT key and the KBPK. A set top bit
 * marks both as certificate error. Otherwise bit 1 makes the DUKPT key ready and bit 2 makes the
 * KBPK ready, and each stays not initialised when its bit is clear.
 */
package io.mpos.accessories.miura.messages.response;

import io.mpos.accessories.miura.obfuscated.P2peStatusTlv;
import io.mpos.accessories.miura.obfuscated.ResponseTemplateE1Tlv;

public class MiuraResponseP2PEStatus2 extends MiuraResponse {

    public enum KeyState
    {
        NOT_INITIALIZED,
        AWAITING_KEYS,
        READY,
        CERTIFICATE_ERROR,
        UNKNOWN;

        /**
         * Returns a fresh array, so callers may change it without affecting later calls.
         */
        public static KeyState[] allValues() {
            return values().clone();
        }
    }

    private KeyState dukptState;
    private KeyState kbpkState;

    private MiuraResponseP2PEStatus2(MiuraResponse rawResponse) throws MiuraResponseException {
        super(rawResponse);

        validate();

        byte status = P2peStatusTlv.parse(getPrimitiveTlv(P2peStatusTlv.tag)).getStatus();
        // True for every status byte from 0x80 to 0xFF, which as a signed byte means every
        // negative value.
        boolean errorOccurred = (status & 1 << 7) == 0x80;

        this.dukptState = KeyState.NOT_INITIALIZED;
        this.kbpkState = KeyState.NOT_INITIALIZED;

        // An error overrides the ready bits. For example, 0x86 has bits 1 and 2 set but still
        // gives CERTIFICATE_ERROR for both keys.
        if(errorOccurred) {
            this.dukptState = KeyState.CERTIFICATE_ERROR;
            this.kbpkState = KeyState.CERTIFICATE_ERROR;
            return;
        }

        this.kbpkState = KeyState.NOT_INITIALIZED;
        this.dukptState = KeyState.NOT_INITIALIZED;

        // bit 1 marks the DUKPT key as ready, bit 2 the KBPK
        boolean dukptActive = (status & 1 << 1) == (byte)0x02;
        // Example: status 0x06 makes both keys READY, 0x02 only the DUKPT key, and 0x04 only the
        // KBPK.
        boolean kbpkActive = (status & 1 << 2) == (byte)0x04;

        if(dukptActive) { dukptState = KeyState.READY; }
        if(kbpkActive) { kbpkState = KeyState.READY; }
    }

    @Override
    protected final byte[][] getExpectedTags() {
        return new byte[][]{ResponseTemplateE1Tlv.tag, P2peStatusTlv.tag};
    }

    public static MiuraResponseP2PEStatus2 wrap(MiuraResponse rawResponse) throws MiuraResponseException
    {
        return new MiuraResponseP2PEStatus2(rawResponse);
    }

    public final KeyState getKbpkState()
    {
        return this.kbpkState;
    }

    public final KeyState getDukptState()
    {
        return this.dukptState;
    }
}
