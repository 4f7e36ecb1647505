/*
 * Shows transaction progress and extra information screens on a payment accessory's display.
 * Drawing goes to a text displayer helper, and PIN submission goes to a presenter. Progress
 * prompts get the transaction's formatted amount and currency as their replacement value.
 * Additional information screens are shown one at a time: each successful display waits for the
 * screen's display time before the next screen is popped. The caller's listener is told once
 * nothing is left to show.
 */
package io.mpos.accessories.displayupdate;

import bolts.Continuation;
import bolts.Task;

import io.mpos.accessories.Accessory;
import io.mpos.accessories.displayupdate.infoscreen.AdditionalInfo;
import io.mpos.accessories.displayupdate.infoscreen.InformationToDisplay;
import io.mpos.accessories.payment.PaymentAccessory;
import io.mpos.core.common.obfuscated.PaymentAccessoryDisplay;
import io.mpos.core.common.obfuscated.PaymentAccessoryOperations;
import io.mpos.core.common.obfuscated.PaymentTextDisplayerHelperCommon;
import io.mpos.core.common.obfuscated.TransactionDisplayPresenter;
import io.mpos.errors.MposError;
import io.mpos.paymentdetails.ContactlessIndicatorState;
import io.mpos.shared.accessories.modules.listener.EmptySuccessListener;
import io.mpos.shared.accessories.modules.listener.GenericOperationSuccessFailureListener;
import io.mpos.shared.accessories.modules.listener.GenericOperationSuccessFailureListenerFactory;
import io.mpos.shared.localization.LocalizationPrompt;
import io.mpos.shared.paymentdetails.DefaultPinInformation;
import io.mpos.shared.transactions.CurrencyWrapper;
import io.mpos.transactions.Transaction;

public class TransactionProgressReporter {
    private static final String TAG = "TransactionProgressReporter";
    /**
     * Shared listener for fire-and-forget reports; it discards both success and failure.
     */
    private static final GenericOperationSuccessFailureListener<Accessory, LocalizationPrompt> ignoreResults = GenericOperationSuccessFailureListenerFactory.genericOperationSuccessFailureListener(
            (source, data) -> { },
            (source, error) -> { }
    );

    private PaymentAccessoryOperations paymentTextDisplayer = new TransactionDisplayPresenter();
    private PaymentAccessoryDisplay paymentTextDisplayerHelper = new PaymentTextDisplayerHelperCommon();

    public TransactionProgressReporter() {
    }

    /**
     * Reports a prompt when the caller does not need to know whether the accessory showed it.
     */
    public void report(final PaymentAccessory accessory, final Transaction transaction, LocalizationPrompt progress) {
        report(accessory, transaction, progress, ignoreResults);
    }

    public void report(final PaymentAccessory accessory, final Transaction transaction, LocalizationPrompt progress, GenericOperationSuccessFailureListener<Accessory, LocalizationPrompt> listener) {
        // With no transaction, the replacement is an empty string and the amount and currency go
        // on as null; otherwise CurrencyWrapper formats the transaction's amount together with its
        // currency.
        final String amountString = transaction == null ? "" : new CurrencyWrapper(transaction.getCurrency()).formatAmountAndCurrency(transaction.getAmount());
        final String[] replaceArray = new String[] { amountString };

        // The amount and currency are passed along with the replacement values; the helper decides
        // how the prompt is drawn and reports the result to the listener.
        paymentTextDisplayerHelper.showAmountPrompt(accessory, listener, progress, transaction == null ? null : transaction.getAmount(), transaction == null ? null : transaction.getCurrency(), replaceArray);
    }

    /**
     * Pops and shows the pending info screens one by one, then calls the listener. With null or
     * empty info the listener fires at once and the display is not touched.
     */
    public void reportAdditionalInfo(final PaymentAccessory accessory, final Transaction transaction, final AdditionalInfo additionalInfo, final EmptySuccessListener listener) {
        if(additionalInfo !=null && additionalInfo.hasNext()) {
            final InformationToDisplay info = additionalInfo.popNextInfo();
            this.report(accessory, transaction, info.getLocalizationPrompt(), new GenericOperationSuccessFailureListener<Accessory, LocalizationPrompt>() {
                // Keeps a reference to this anonymous listener so that every following screen
                // reuses it, which forms a chain that runs until the queue is empty.
                private GenericOperationSuccessFailureListener<Accessory, LocalizationPrompt> innerListener = this;
                @Override
                public void onOperationFailure(Accessory operationDataSource, MposError error) {
                    // A failed display does not stop the chain; the next screen is shown at once,
                    // without the wait.
                    continueAfterShowingInfo(additionalInfo, accessory);
                }

                @Override
                public void onOperationSuccess(Accessory operationDataSource, LocalizationPrompt operationData) {
                    // Holds the shown screen for its display time, which Task.delay takes in
                    // milliseconds, before moving on.
                    Task.delay(info.getDisplayTime()).continueWith(new Continuation<Void, Void>() {
                        @Override
                        public Void then(Task<Void> task) throws Exception {
                            continueAfterShowingInfo(additionalInfo, accessory);
                            return null;
                        }
                    });
                }

                // Either shows the next popped screen with the same listener or, when nothing is
                // left, reports success to the caller; popNextInfo decides the order.
                private void continueAfterShowingInfo(AdditionalInfo additionalInfo, PaymentAccessory accessory) {
                    if (additionalInfo.hasNext()) {
                        final InformationToDisplay nextInfo = additionalInfo.popNextInfo();
                        TransactionProgressReporter.this.report(accessory, transaction, nextInfo.getLocalizationPrompt(), innerListener);
                    } else {
                        listener.onOperationSuccess();
                    }
                }
            });
        } else {
            listener.onOperationSuccess();
        }

    }

    /**
     * Passes the contactless indicator state straight to the display helper.
     */
    public void reportContactlessIndicatorState(PaymentAccessory accessory, ContactlessIndicatorState state) {
        paymentTextDisplayerHelper.showContactlessIndicator(accessory, state);
    }

    /**
     * Hands the PIN information to the presenter, which submits it to the accessory.
     */
    public void reportPinInformation(PaymentAccessory accessory, DefaultPinInformation pinInformation) {
        paymentTextDisplayer.submitPin(accessory, pinInformation);
    }
}
