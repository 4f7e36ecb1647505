/*
 * Asks the accessory for its P2PE status and reports two key states to the callback. The reply
 * carries a DUKPT state and a KBPK state. Each is translated to EncryptionDetailsState, with
 * CERTIFICATE_ERROR becoming ERROR and the other values keeping their names. Both go out in one
 * onEncryptionChanged call.
 */
package io.mpos.accessories.miura.obfuscated;

import io.mpos.accessories.miura.MiuraPaymentAccessory;
import io.mpos.accessories.miura.messages.response.MiuraResponse;
import io.mpos.accessories.miura.messages.response.MiuraResponseP2PEStatus2;
import io.mpos.shared.accessories.EncryptionDetailsState;
import io.mpos.shared.errors.DefaultMposError;

/**
 * Request the current P2PE encryption details status to the accessory
 */
public final class MiuraP2PEStatusHandler extends ResponseHandler {

    /**
     * May be null; the states are then computed but not reported.
     */
    private EncryptionCallback listener11;

    public MiuraP2PEStatusHandler(MiuraPaymentAccessory paymentAccessory, EncryptionCallback listener) {
        super(paymentAccessory);
        this.listener11 = listener;
    }
    
    @Override
    protected final void onError(DefaultMposError error) {
        if (listener11 != null) {
            listener11.onError(this, error);
        }
    }
    
    @Override
    public final Class[] getResponseClasses() {
        return new Class[] {
                MiuraResponseP2PEStatus2.class
        };
    }
    
    @Override
    public final void sendRequest() {
        P2PEStatusCommand p2peStatus = new P2PEStatusCommand();
        accessory.sendData(p2peStatus.toPacket().serialize());
    }

    @Override
    public final void onResponse(MiuraResponse response) {
        if (response instanceof MiuraResponseP2PEStatus2) {
            // An invalid status reply is reported through notifyError and no state is passed on.
            if (!isValidResponse(response)) {
                notifyError();
                return;
            }
            MiuraResponseP2PEStatus2 p2peStatus = (MiuraResponseP2PEStatus2) response;

            // Both states start as UNKNOWN, which remains the result for any value the switches
            // below do not name.
            EncryptionDetailsState state = EncryptionDetailsState.UNKNOWN;
            EncryptionDetailsState kbpkState = EncryptionDetailsState.UNKNOWN;

            // Example: a reply with DUKPT state READY and KBPK state CERTIFICATE_ERROR is reported
            // as READY and ERROR.
            switch(p2peStatus.getDukptState()) {
                case UNKNOWN:
                    state = EncryptionDetailsState.UNKNOWN;
                    break;
                case NOT_INITIALIZED:
                    state = EncryptionDetailsState.NOT_INITIALIZED;
                    break;
                case AWAITING_KEYS:
                    state = EncryptionDetailsState.AWAITING_KEYS;
                    break;
                case CERTIFICATE_ERROR:
                    state = EncryptionDetailsState.ERROR;
                    break;
                case READY:
                    state = EncryptionDetailsState.READY;
                    break;
            }

            switch(p2peStatus.getKbpkState()) {
                case UNKNOWN:
                    kbpkState = EncryptionDetailsState.UNKNOWN;
                    break;
                case NOT_INITIALIZED:
                    kbpkState = EncryptionDetailsState.NOT_INITIALIZED;
                    break;
                case AWAITING_KEYS:
                    kbpkState = EncryptionDetailsState.AWAITING_KEYS;
                    break;
                case CERTIFICATE_ERROR:
                    kbpkState = EncryptionDetailsState.ERROR;
                    break;
                case READY:
                    kbpkState = EncryptionDetailsState.READY;
                    break;
            }

            if (listener11 != null) {
                // The KBPK state is passed before the DUKPT state.
                listener11.onEncryptionChanged(this, kbpkState, state);
            }
        }
    }

}
