/*
 * Connects payment-flow interaction requests to a Miura reader. A credit/debit selection runs a
 * number prompt on the device through AskForNumberTask and maps the entered "1" or "2" to credit
 * or debit. The listener is also kept in a field, so a credit/debit response that arrives later
 * through continueWithAction reaches the same listener. A confirmation adds a KeyPressHandler to
 * the accessory's handler chain and removes it again once it reports a result or an error. A DCC
 * selection request throws, and every other action response goes to the superclass.
 */
package io.mpos.accessories.miura.modules;

import io.mpos.accessories.components.interaction.AbortReason;
import io.mpos.accessories.components.interaction.AskForNumberListener;
import io.mpos.accessories.components.interaction.parameters.AskForNumberInteractionParameters;
import io.mpos.accessories.miura.MiuraPaymentAccessory;
import io.mpos.accessories.miura.obfuscated.AskForNumberTask;
import io.mpos.accessories.miura.obfuscated.InteractionListener;
import io.mpos.accessories.miura.obfuscated.KeyPressHandler;
import io.mpos.accessories.miura.obfuscated.ResponseHandler;
import io.mpos.accessories.payment.PaymentAccessory;
import io.mpos.errors.MposError;
import io.mpos.logger.Log;
import io.mpos.paymentdetails.ApplicationInformation;
import io.mpos.shared.accessories.modules.AbstractInteractionModule;
import io.mpos.shared.accessories.modules.InteractionResult;
import io.mpos.shared.accessories.modules.listener.DccSelectionRequestListener;
import io.mpos.shared.accessories.modules.listener.InteractionApplicationSelectionListener;
import io.mpos.shared.accessories.modules.listener.InteractionCheckingSavingsSelectionListener;
import io.mpos.shared.accessories.modules.listener.InteractionConfirmationListener;
import io.mpos.shared.accessories.modules.listener.InteractionCreditDebitSelectionListener;
import io.mpos.shared.transactions.actionresponse.TransactionActionCreditDebitSelectionResponse;
import io.mpos.transactions.Transaction;
import io.mpos.transactions.TransactionAction;
import io.mpos.transactions.actionresponse.TransactionActionResponse;

import java.util.List;

public class MiuraInteractionModule extends AbstractInteractionModule {

    /**
     * Set on every requestCreditDebitSelection call and read by continueWithAction. It holds only
     * the latest listener and is never cleared, so a later response always goes to the most recent
     * caller.
     */
    private InteractionCreditDebitSelectionListener creditDebitSelectionListener;

    public MiuraInteractionModule(PaymentAccessory accessory) {
        super(accessory);
    }

    @Override
    public void continueWithAction(TransactionAction action, TransactionActionResponse response) {
        // Only CREDIT_DEBIT_SELECTION is handled here. The response is cast to the credit/debit
        // type, so passing any other response class for this action throws ClassCastException. If
        // no selection was ever requested, the field is null and the response is dropped.
        if (action == TransactionAction.CREDIT_DEBIT_SELECTION) {
            TransactionActionCreditDebitSelectionResponse creditDebitResponse = (TransactionActionCreditDebitSelectionResponse) response;
            if (creditDebitSelectionListener != null) {
                creditDebitSelectionListener.success(mAccessory, creditDebitResponse.getType());
            }
        } else {
            super.continueWithAction(action, response);
        }
    }

    @Override
    public void requestAccountSelection(InteractionCheckingSavingsSelectionListener listener) {
    }

    @Override
    public void requestCreditDebitSelection(final InteractionCreditDebitSelectionListener listener) {
        creditDebitSelectionListener = listener;
        // The parameters are built fresh on every call, including the repeated prompt started from
        // success below.
        AskForNumberInteractionParameters parameters = new AskForNumberInteractionParameters.Builder(new int[]{57, 58, 59})
                .autoConfirm(true).numberFormat(1, 0)
                .build();

        // "1" selects credit, "2" selects debit, any other input asks again
        new AskForNumberTask((MiuraPaymentAccessory) mAccessory, parameters, new AskForNumberListener() {

            @Override
            public void success(String value) {
                // The whole string is compared, so input such as "01" matches neither branch and
                // leads to another prompt.
                if (value.equals("1")) {
                    if (listener != null) {
                        listener.success((MiuraPaymentAccessory) mAccessory, TransactionActionCreditDebitSelectionResponse.Type.CREDIT);
                    }
                } else if (value.equals("2")) {
                    if (listener != null) {
                        listener.success((MiuraPaymentAccessory) mAccessory, TransactionActionCreditDebitSelectionResponse.Type.DEBIT);
                    }
                } else {
                    // Calling this again starts a new AskForNumberTask and stores the same
                    // listener once more. The loop has no retry limit and ends only on "1", "2", a
                    // failure or an abort.
                    requestCreditDebitSelection(listener);
                }
            }

            @Override
            public void failure(MposError error) {
                if (listener != null) {
                    listener.failure((MiuraPaymentAccessory) mAccessory, error);
                }
            }

            @Override
            public void skip() {
                // A skip is reported to the caller as a user abort, through the aborted method
                // below.
                Log.e("MiuraInteractionModule", "Skip not implemented");
                aborted(AbortReason.USER_ABORTED);
            }

            @Override
            public void aborted(AbortReason reason) {
                if (listener != null) {
                    // The abort reason is not forwarded, so the listener only learns that the
                    // selection was aborted.
                    listener.aborted((MiuraPaymentAccessory) mAccessory);
                }
            }
        }).start();
    }

    @Override
    public void requestDccSelection(Transaction transaction, DccSelectionRequestListener listener) {
        // Always throws, so callers must not request a DCC selection from this module.
        throw new UnsupportedOperationException("Not able to request DCC selection on unsupported device.");
    }

    @Override
    public void requestApplicationSelection(List<ApplicationInformation> applications, String[] paymentMethods, InteractionApplicationSelectionListener listener) {
    }

    @Override
    public void requestConfirmation(final InteractionConfirmationListener listener) {
        // Both callbacks take the handler out of the accessory's chain before notifying the
        // caller. Unlike the credit/debit path, the listener is used without a null check, so it
        // must not be null.
        KeyPressHandler keyPressHandler = new KeyPressHandler((MiuraPaymentAccessory) mAccessory, new InteractionListener() {
            @Override
            public void onInteractionResult(ResponseHandler responseHandler, InteractionResult result) {
                ((MiuraPaymentAccessory) mAccessory).removeChainHandler(responseHandler);
                listener.success(mAccessory, result);
            }

            @Override
            public void onError(ResponseHandler responseHandler, MposError error) {
                ((MiuraPaymentAccessory) mAccessory).removeChainHandler(responseHandler);
                listener.failure(mAccessory, error);
            }
        });
        ((MiuraPaymentAccessory) mAccessory).addAndSetupChainHandler(keyPressHandler);
    }
}
