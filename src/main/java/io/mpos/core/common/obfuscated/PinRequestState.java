/*
 * execute publishes AWAITING_PIN and starts the PIN request on the accessory's card processing
 * module, and the listener then decides the outcome. Success writes the hex-encoded data and calls
 * notifyCompleted. A bypass marks the step skipped unless an abort is under way. A failure passes
 * its error to notifyFailure. Timeout, cancel and card removal all end the step with
 * notifyFinished.
 */
package io.mpos.core.common.obfuscated;

import io.mpos.accessories.payment.PaymentAccessory;
import io.mpos.errors.MposError;
import io.mpos.shared.accessories.modules.listener.CardProcessingRequestPINListener;
import io.mpos.shared.helper.Profiler;
import io.mpos.shared.paymentdetails.IccInformation;
import io.mpos.shared.paymentdetails.MagstripeInformation;
import io.mpos.shared.paymentdetails.PaymentDetailsIccWrapper;
import io.mpos.shared.paymentdetails.PaymentDetailsMagstripeWrapper;
import io.mpos.shared.transactions.DefaultTransaction;
import io.mpos.specs.helper.ByteHelper;
import io.mpos.transactions.TransactionState;

/**
 * Requests the PIN on the accessory and stores the returned PIN and MAC data in the payment details.
 */
@SuppressWarnings("CanBeFinal")
public class PinRequestState extends TransactionWorkflowStep {

    /**
     * Forwarded to the accessory's requestPIN to allow or forbid a PIN bypass.
     */
    private boolean bypassAllowed;
    /**
     * Selects where the PIN data is written: the magstripe information when true, the ICC
     * information when false.
     */
    private boolean magstripe;

    public PinRequestState(DefaultTransaction transaction, AbstractPaymentWorkflow requestHandler, boolean bypassAllowed, FragmentCallbacks callbacks, Profiler profiler) {
        // The shorter constructor defaults to magstripe storage.
        this(transaction, requestHandler, bypassAllowed, true, callbacks, profiler);
    }

    public PinRequestState(DefaultTransaction transaction, AbstractPaymentWorkflow requestHandler, boolean bypassAllowed, boolean magstripe, FragmentCallbacks callbacks, Profiler profiler) {
        super(transaction, requestHandler, callbacks, profiler);
        this.bypassAllowed = bypassAllowed;
        this.magstripe = magstripe;
    }

    private void requestPin() {
        // The state is published before the request, so observers see AWAITING_PIN while the
        // accessory waits for input.
        transaction.propagateStateChange(TransactionState.AWAITING_PIN);
        transaction.getAccessory().getCardProcessingModule().requestPIN(transaction, bypassAllowed, new CardProcessingRequestPINListener() {
            @Override
            public void bypass(PaymentAccessory accessory, DefaultTransaction transaction) {
                bypassPin();
            }

            @Override
            public void failure(PaymentAccessory accessory, DefaultTransaction transaction, MposError error) {
                notifyFailure(error);
            }

            @Override
            public void timeout(PaymentAccessory accessory, DefaultTransaction transaction) {
                // Timeout, cancel and card removal are not reported as errors; all three end the
                // step the same way.
                notifyFinished();
            }

            @Override
            public void success(PaymentAccessory accessory, DefaultTransaction transaction, byte[] encryptedPin, byte[] pinKSN, byte[] mac, byte[] macKSN) {
                ByteHelper.toHexShortString(encryptedPin);
                ByteHelper.toHexShortString(pinKSN);

                // Every stored value is a hex string from ByteHelper.toHexShortString. The
                // magstripe path sets MAC data and MAC KSN every time. The ICC path below sets
                // each of them only when the accessory returned a non-null array.
                if (magstripe) {
                    MagstripeInformation magstripeInformation = new PaymentDetailsMagstripeWrapper(transaction.getPaymentDetails()).getMagstripeInformation();
                    magstripeInformation.setPinData(ByteHelper.toHexShortString(encryptedPin));
                    magstripeInformation.setPinKSN(ByteHelper.toHexShortString(pinKSN));
                    magstripeInformation.setMacData(ByteHelper.toHexShortString(mac));
                    magstripeInformation.setMacKSN(ByteHelper.toHexShortString(macKSN));
                } else {
                    IccInformation iccInformation = new PaymentDetailsIccWrapper(transaction.getPaymentDetails()).getIccInformation();
                    iccInformation.setPinData(ByteHelper.toHexShortString(encryptedPin));
                    iccInformation.setPinKSN(ByteHelper.toHexShortString(pinKSN));
                    if (mac != null) {
                        iccInformation.setMacData(ByteHelper.toHexShortString(mac));
                    }
                    if (macKSN != null) {
                        iccInformation.setMacKSN(ByteHelper.toHexShortString(macKSN));
                    }
                }

                notifyCompleted();
            }

            @Override
            public void cancel(PaymentAccessory accessory, DefaultTransaction transaction) {
                notifyFinished();
            }

            @Override
            public void cardRemoved(PaymentAccessory accessory, DefaultTransaction transaction) {
                notifyFinished();
            }
        });
    }

    /**
     * A bypass is ignored once the phase is ABORT and skipped when no listener is set. Otherwise
     * the step is reported through onSkipped rather than as completed.
     */
    private void bypassPin() {
        // check if aborted before calling SDK and UI
        if (phase == ProcessingPhase.ABORT) {
            return;
        }

        if (listener != null) {
            listener.onSkipped();
        }
    }

    @Override
    public void execute() {
        requestPin();
    }

}
