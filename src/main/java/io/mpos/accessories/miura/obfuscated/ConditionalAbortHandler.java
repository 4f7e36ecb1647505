package io.mpos.accessories.miura.obfuscated;

import io.mpos.accessories.miura.MiuraPaymentAccessory;
import io.mpos.accessories.miura.messages.MiuraIsoPacket;
import io.mpos.accessories.miura.messages.response.MiuraResponse;
import io.mpos.accessories.miura.messages.response.MiuraResponseAbort;
import io.mpos.errors.ErrorType;
import io.mpos.shared.errors.DefaultMposError;

/**
 * This class acts as an abort command handler that may treat the SW 9F41 as a definite
 * success response and not report an error for it. It can be instructed to be
 * more 'silent' than usual.
 * 
 */
public final class ConditionalAbortHandler extends ResponseHandler {

	/**
	 * This status word counts as success for an abort only in silent mode.
	 */
	private static final byte[] expectedSw = new byte[] {(byte) 0x9f,(byte) 0x41};
	private boolean silent;
	
	public ConditionalAbortHandler(MiuraPaymentAccessory accessory, AccessoryContext accessoryContext) {
		// Without a flag, the handler is not silent and behaves like AbortHandler.
		this(accessory, false, accessoryContext);
	}
	
    public ConditionalAbortHandler(MiuraPaymentAccessory accessory, boolean silent, AccessoryContext accessoryContext) {
        super(accessory, accessoryContext);
        this.silent = silent;
    }

    @Override
    protected final void onError(DefaultMposError error) {
        if (listener != null) {
            listener.onChainHandlerFailure(this, error);
        }
    }

    @Override
    public final Class[] getResponseClasses() {
        return new Class[]{MiuraResponseAbort.class};
    }

    @Override
    public final void sendRequest() {
        MiuraIsoPacket packet = new AbortCommand().toPacket();
        accessory.sendData(packet.serialize());
    }

    @Override
    public final void onResponse(MiuraResponse response) {
        if (response instanceof MiuraResponseAbort) {
            // In silent mode, a valid response is reported as success. An invalid one
            // succeeds only when its status word equals expectedSw, and any other status word is
            // reported through onError with the response text.
            if (silent) {
            	if (!isValidResponse(response)) {
            		if(response.getSw1() == expectedSw[0] && response.getSw2() == expectedSw[1]) {
            			if (listener != null) {
            				listener.onChainHandlerSuccess(this);
            			}
            		} else {
            			onError(new DefaultMposError(ErrorType.ACCESSORY_ERROR, "received error response for abort: " + response.toString()));	
            		}
            	} else if (listener != null) {
            		listener.onChainHandlerSuccess(this);
            	}
            } else if (isValidResponse(response)) {
                if (listener != null) {
                    listener.onChainHandlerSuccess(this);
                }
            } else {
                notifyError();
            }
        }
    }
}
