/*
 * Base for handlers that send a request to the accessory and interpret the incoming responses.
 * handleResponse reflects over getResponseClasses, wraps the raw response through the first class
 * whose static wrap method does not throw, and hands the result, possibly null, to onResponse.
 * canWrap uses the same wrapping to test whether a response belongs to this handler. By default
 * cancel and canAbort mark the state as awaiting a transaction abort, and cancel and notifyError
 * report ACCESSORY_ERROR through the subclass's onError.
 */
package io.mpos.accessories.miura.obfuscated;

import io.mpos.accessories.miura.MiuraPaymentAccessory;
import io.mpos.accessories.miura.messages.response.MiuraResponse;
import io.mpos.errors.ErrorType;
import io.mpos.shared.accessories.modules.AbstractCardProcessingModule;
import io.mpos.shared.errors.DefaultMposError;

public abstract class ResponseHandler {

    protected final MiuraPaymentAccessory accessory;

    /**
     * Null when the one-argument constructor is used.
     */
    protected final AccessoryContext listener;

    protected ResponseHandler(MiuraPaymentAccessory accessory){
        this(accessory, null);
    }

    protected ResponseHandler(MiuraPaymentAccessory accessory,
                              AccessoryContext listener) {
        super();

        this.accessory = accessory;

        this.listener = listener;

        // fallback to default initial value
        state = AbortState.NORMAL;
        // Together with state NORMAL above, a new handler starts with RESULT_OK and all three
        // card-processing reasons UNKNOWN.
        result = ProcessResult.RESULT_OK;
        cancelReason = AbstractCardProcessingModule.CancelReason.UNKNOWN;
        fallbackStatus = AbstractCardProcessingModule.FallbackStatus.UNKNOWN;
        emvErrorType = AbstractCardProcessingModule.EmvErrorType.UNKNOWN;

    }

    public abstract Class<?>[] getResponseClasses();

    public abstract void sendRequest();

    public abstract void onResponse(MiuraResponse responseMessage);

    public void cancel() {
        state = AbortState.AWAITING_TRANSACTION_ABORT;
        // A subclass that does not override cancel therefore gets an error callback as well as the
        // abort state.
        onError(new DefaultMposError(ErrorType.ACCESSORY_ERROR));
    }

    public final boolean canWrap(MiuraResponse wrapped) {
        // True only when some listed class wraps the response into a non-null value.
        return wrapResponse(wrapped) != null;
    }

    protected abstract void onError(DefaultMposError error);

    protected static boolean isValidResponse(MiuraResponse response){
        // A null response is never valid; otherwise validity rests entirely on isSwCode16.
        return (response != null ?
            (response.isSwCode16()) :
            false);
    }

    // Wraps the response into the first response class whose static "wrap" method accepts it
    private MiuraResponse wrapResponse(MiuraResponse response) {
        if (response == null) {
            return null;
        }

        Class<?>[] responseClasses = getResponseClasses();
        // A handler that lists no classes never wraps anything.
        if(responseClasses.length == 0){
            return null;
        }

        Class<?>[] classes = responseClasses;
        int count = responseClasses.length;

        for (int index = 0; index < count; ++index) {
            Class<?> responseClass = classes[index];

            // The first class whose wrap call does not throw ends the loop, even if it returns
            // null; a class that throws is skipped and the next one tried.
            try {
                return (MiuraResponse) responseClass.getMethod("wrap", MiuraResponse.class).invoke(null, response);
            } catch (Exception exception) {
                String message = exception.getLocalizedMessage();
                if (message != null) {
                    new StringBuilder("Internal reflection exception=").append(message);
                }
            }
        }

        return null;
    }

    public final void handleResponse(MiuraResponse response) {
        MiuraResponse wrapped = wrapResponse(response);
        // onResponse may get null when nothing wrapped, so subclasses test the type before
        // casting.
        onResponse(wrapped);
    }

    /**
     * Records that an abort is pending and agrees to it; the battery, card, device, keyboard and
     * PIN handlers override this to refuse.
     */
    public boolean canAbort() {
        state = AbortState.AWAITING_TRANSACTION_ABORT;
        return true;
    }

    protected final void notifyError() {
        onError(new DefaultMposError(ErrorType.ACCESSORY_ERROR));
    }

    protected AbortState state;
    protected ProcessResult result;
    protected AbstractCardProcessingModule.CancelReason cancelReason;
    protected AbstractCardProcessingModule.FallbackStatus fallbackStatus;
    protected AbstractCardProcessingModule.EmvErrorType emvErrorType;

}
