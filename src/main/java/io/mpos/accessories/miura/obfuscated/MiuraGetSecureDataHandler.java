/*
 * Drives the accessory through a short prompt sequence to collect secure data: it clears the
 * display, sends one prompt per entry in the parameter array, then restores the display.
 * sendRequest starts the chain, and each acknowledgement handled by onResponse moves state2
 * forward and sends the next command. index and currentParameter remember which parameter is on
 * screen. Secure-data responses go to the callback as they arrive, and selected status words end
 * the sequence with completion or an error.
 */
package io.mpos.accessories.miura.obfuscated;

import io.mpos.accessories.miura.MiuraPaymentAccessory;
import io.mpos.accessories.miura.messages.MiuraIsoPacket;
import io.mpos.accessories.miura.messages.response.MiuraResponse;
import io.mpos.accessories.miura.messages.response.MiuraResponseEmpty;
import io.mpos.accessories.miura.messages.response.MiuraResponseGetSecureData;
import io.mpos.errors.ErrorType;
import io.mpos.errors.MposRuntimeException;
import io.mpos.shared.errors.DefaultMposError;

/**
 * Requests the secure data for the given parameters from the accessory
 */
public final class MiuraGetSecureDataHandler extends ResponseHandler {

    /**
     * Steps of the sequence. UNKNOWN holds until sendRequest runs, and RETRIEVE_DATA is set after
     * the last prompt, where further acknowledgements do nothing.
     */
    enum RequestState {
        UNKNOWN,
        CLEAR_STORAGE,
        REQUEST_DATA,
        RETRIEVE_DATA;

        /**
         * Returns a fresh copy of the constants array, so a caller that changes it does not affect
         * other callers.
         */
        public static RequestState[] copyValues() {
            return (RequestState[]) values().clone();
        }
    }

    /**
     * Parameter whose prompt was sent last; it stays null until the clear-display step is
     * acknowledged.
     */
    private PromptCommand.PromptData currentParameter;
    private final PromptCommand.PromptData[] parameters;
    private RequestState state2 = RequestState.UNKNOWN;
    /**
     * Position of currentParameter in parameters; it only grows, by one per acknowledged prompt.
     */
    private int index;
    private final SessionCallback listener12;

    public MiuraGetSecureDataHandler(MiuraPaymentAccessory paymentAccessory, PromptCommand.PromptData[] parameters, SessionCallback listener) {
        super(paymentAccessory);
        this.parameters = parameters;
        // An empty array is rejected because the first acknowledgement reads parameters[0]; a null
        // array throws NullPointerException on this length read.
        if (parameters.length == 0) {
            throw new MposRuntimeException(ErrorType.PARAMETER_MISSING, "Miura get secure data parameters are empty.");
        }
        this.listener12 = listener;
    }

    
    @Override
    protected final void onError(DefaultMposError error) {
        listener12.onError(error);
    }
    
    @Override
    public final Class[] getResponseClasses() {
        return new Class[] {
                MiuraResponseGetSecureData.class,
                MiuraResponseEmpty.class
        };
    }
    
    @Override
    public final void sendRequest() {
        // The state is set before sending so that the acknowledgement of the clear-display command
        // is matched to the CLEAR_STORAGE step.
        state2 = RequestState.CLEAR_STORAGE;
        sendMessage(PromptCommand.clearDisplay());
    }

    private void sendMessage(PromptCommand promptCommand) {
        MiuraIsoPacket packet = promptCommand.toPacket();
        accessory.sendData(packet.serialize());
    }

    @Override
    public final void onResponse(MiuraResponse response) {
        if (response instanceof MiuraResponseGetSecureData) {
            MiuraResponseGetSecureData getSecureData = (MiuraResponseGetSecureData) response;
            listener12.onInfo(getSecureData.getEncryptedPan(), getSecureData.getPanKsn(), getSecureData.getPanCheck());
        } else if (response.isSwCode16() || (state2 != RequestState.RETRIEVE_DATA && currentParameter != null && currentParameter.getEnabled())) {
            // Reached when isSwCode16 holds, or, outside RETRIEVE_DATA, when a prompt for an
            // enabled parameter is on screen. With two parameters: the clear acknowledgement sends
            // parameters[0]; its acknowledgement moves index to 1 and sends parameters[1]; the
            // next moves index to 2, which equals the length, so the display is restored.
            switch(state2) {
                case CLEAR_STORAGE:
                    currentParameter = parameters[index];
                    requestData();
                    break;
                case REQUEST_DATA:
                    index++;
                    if (index < parameters.length) {
                        currentParameter = parameters[index];
                        requestData();
                    } else {
                        // After the last prompt, later acknowledgements fall to the default case,
                        // so completion depends on the status words checked below.
                        state2 = RequestState.RETRIEVE_DATA;
                        sendMessage(PromptCommand.restoreDisplay());
                    }
                    break;
                default:
                    break;
            }
        } else if (response.getSw1() == (byte) 0x9F && response.getSw2() == (byte) 0x14) {
            // Responses that neither advance the sequence nor carry secure data are mapped by
            // their two status bytes: one pair reports an internal inconsistency, one completion,
            // one an invalid card number, and any other pair an accessory error.
            DefaultMposError error = new DefaultMposError(ErrorType.INTERNAL_INCONSISTENCY);
            listener12.onError(error);
        } else if (response.getSw1() == (byte) 0x9F && response.getSw2() == (byte) 0x41) {
            listener12.onComplete();
        } else if (response.getSw1() == (byte) 0x9F && response.getSw2() == (byte) 0x50) {
            DefaultMposError error = new DefaultMposError(ErrorType.PARAMETER_INVALID);
            error.setInfo("Invalid Card Number");
            listener12.onError(error);
        } else {
            DefaultMposError error = new DefaultMposError(ErrorType.ACCESSORY_ERROR);
            listener12.onError(error);
        }
    }

    /**
     * REQUEST_DATA is marked before sending so the next acknowledgement counts against
     * currentParameter; the prompt goes out with its first argument false.
     */
    private void requestData() {
        state2 = RequestState.REQUEST_DATA;
        sendMessage(PromptCommand.withPrompt(false, currentParameter));
    }
}
