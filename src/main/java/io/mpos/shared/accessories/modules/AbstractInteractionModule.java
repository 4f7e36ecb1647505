/*
 * Base for accessory interaction modules that ask for an application, an account type, credit or
 * debit, a DCC option or a confirmation, each answered through its own listener. Subclasses that
 * forward these prompts to the transaction workflow receive the answers in continueWithAction.
 * Language selection has a default that skips the prompt.
 */
package io.mpos.shared.accessories.modules;

import io.mpos.accessories.payment.PaymentAccessory;
import io.mpos.paymentdetails.ApplicationInformation;
import io.mpos.shared.accessories.modules.listener.DccSelectionRequestListener;
import io.mpos.shared.accessories.modules.listener.InteractionApplicationSelectionListener;
import io.mpos.shared.accessories.modules.listener.InteractionCheckingSavingsSelectionListener;
import io.mpos.shared.accessories.modules.listener.InteractionConfirmationListener;
import io.mpos.shared.accessories.modules.listener.InteractionCreditDebitSelectionListener;
import io.mpos.shared.accessories.modules.listener.LanguageSelectionListener;
import io.mpos.transactions.Transaction;
import io.mpos.transactions.TransactionAction;
import io.mpos.transactions.actionresponse.TransactionActionResponse;

import java.util.List;
import java.util.Locale;

public abstract class AbstractInteractionModule extends AbstractModule {
    public AbstractInteractionModule(PaymentAccessory paymentAccessory) {
        super(paymentAccessory);
    }

    /**
     * By default responses are ignored. A subclass overrides this to route a response to the
     * listener saved by the matching request.
     */
    public void continueWithAction(TransactionAction action, TransactionActionResponse transactionActionResponse) {
    }

    public abstract void requestAccountSelection(InteractionCheckingSavingsSelectionListener listener);

    public abstract void requestApplicationSelection(List<ApplicationInformation> applications, String[] additionalText, InteractionApplicationSelectionListener listener);

    public abstract void requestConfirmation(InteractionConfirmationListener listener);

    public abstract void requestCreditDebitSelection(InteractionCreditDebitSelectionListener listener);

    public abstract void requestDccSelection(Transaction transaction, DccSelectionRequestListener listener);

    public void requestLanguageSelection(List<Locale> availableLocales, LanguageSelectionListener listener) {
        // By default there is no prompt and success is reported with a null locale, so listeners
        // have to treat null as no choice made.
        listener.onOperationSuccess(mAccessory, null);
    }
}
