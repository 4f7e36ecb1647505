/*
 * Drives one accessory-free transaction from start to a single completed event. start() marks a
 * non-card process as ongoing, subscribes transactionListener and reports PROCESSING. It then
 * either registers a transaction from the parameters or asks the provider to look one up by
 * sessionIdentifier, whose answer arrives in lookupListener. Both paths meet in execute(), which
 * stores the transaction and hands it to the provider. The provider's final callback, or a lookup
 * failure, goes to finish(), which unsubscribes, undoes the ongoing count and reports the outcome
 * through processReporter.
 */
package io.mpos.core.common.obfuscated;

import io.mpos.accessories.Accessory;
import io.mpos.errors.MposError;
import io.mpos.provider.listener.TransactionListener;
import io.mpos.provider.listener.TransactionLookupWithSessionIdentifierListener;
import io.mpos.shared.provider.DefaultProvider;
import io.mpos.shared.provider.TransactionLocalRegistrationService;
import io.mpos.shared.transactionprovider.ProcessTracker;
import io.mpos.transactionprovider.BasicTransactionProcessWithRegistrationListener;
import io.mpos.transactionprovider.TransactionProcessDetails;
import io.mpos.transactionprovider.TransactionProcessDetailsStateDetails;
import io.mpos.transactionprovider.TransactionProcessListener;
import io.mpos.transactions.Transaction;
import io.mpos.transactions.TransactionAction;
import io.mpos.transactions.TransactionStatus;
import io.mpos.transactions.account.AccountParameters;
import io.mpos.transactions.actionsupport.TransactionActionSupport;
import io.mpos.transactions.parameters.TransactionParameters;

/**
 * Runs a transaction that needs no card reader (Alipay, WeChat Pay, a CyberSource token): the
 * transaction is registered from the parameters, or looked up by its session identifier when there
 * are none, then executed with the account parameters; the provider's result ends the process.
 */
public class AlternativePaymentMethodProcess extends AbstractStartableTransactionProcess {

    private final DefaultProvider provider;
    private final ProcessTracker processTracker;
    private final TransactionLocalRegistrationService registrationService;
    private final TransactionParameters transactionParameters;
    private final AccountParameters accountParameters;
    private final String sessionIdentifier;
    /**
     * Holds the details, the current transaction and the caller's listener; every state change and
     * event reaches the caller through it, and it is built with the platform's event dispatcher.
     */
    private final TransactionProcessStateManager processReporter;
    /**
     * Stays null until execute runs, so a lookup failure finishes with no transaction and
     * getTransaction returns null until then.
     */
    private Transaction transaction;

    public AlternativePaymentMethodProcess(DefaultProvider provider,
                                           ProcessTracker processTracker,
                                           TransactionLocalRegistrationService registrationService,
                                           TransactionParameters transactionParameters,
                                           AccountParameters accountParameters,
                                           String sessionIdentifier,
                                           BasicTransactionProcessWithRegistrationListener listener) {
        this.provider = provider;
        this.processTracker = processTracker;
        this.registrationService = registrationService;
        this.transactionParameters = transactionParameters;
        this.accountParameters = accountParameters;
        this.sessionIdentifier = sessionIdentifier;
        this.processReporter = new TransactionProcessStateManager("AlternativePaymentMethodProcess", this, provider.getPlatformToolkit().getEventDispatcher(), listener);
    }

    @Override
    public void start() {
        processTracker.incrementNonCardProcessOngoing();
        // Subscribed before the transaction is executed so a quick result is not missed; finish
        // removes it again.
        provider.addTransactionListener(transactionListener);
        processReporter.setStateDetailsWithInformation(TransactionProcessDetailsStateDetails.PROCESSING, null, null);
        // With parameters present the session identifier is not used; without them
        // sessionIdentifier must be non-null, because the lookup callbacks call equals on it.
        if (transactionParameters != null) {
            execute(registrationService.createFromTransactionParametersAndAccountParameters(transactionParameters, accountParameters));
        } else {
            provider.addTransactionLookupWithSessionIdentifierListener(lookupListener);
            provider.lookupTransactionWithSessionIdentifier(sessionIdentifier);
        }
    }

    private void execute(Transaction transaction) {
        this.transaction = transaction;
        processReporter.setTransaction(transaction);
        // The registered event goes out before executeTransaction, so the caller learns of the
        // transaction before any result for it.
        processReporter.dispatchRegisteredEvent();
        provider.executeTransaction(transaction, accountParameters);
    }

    private void finish(TransactionProcessDetailsStateDetails stateDetails, MposError error) {
        provider.removeTransactionListener(transactionListener);
        processTracker.decrementNonCardProcessOngoing();
        if (error != null) {
            // The error is flagged as inconclusive only when a transaction exists and its status
            // is INCONCLUSIVE; after a lookup failure there is no transaction, so the flag is
            // false and the type null.
            processReporter.updateWithError(error, transaction != null && transaction.getStatus() == TransactionStatus.INCONCLUSIVE, transaction == null ? null : transaction.getType());
        } else {
            processReporter.setStateDetailsWithInformation(stateDetails, null, null);
        }
        processReporter.dispatchCompletedEvent();
    }

    private final TransactionLookupWithSessionIdentifierListener lookupListener = new TransactionLookupWithSessionIdentifierListener() {
        @Override
        public void onTransactionLookupWithSessionIdentifierSuccess(String identifier, Transaction found) {
            // Answers for other session identifiers are ignored; the listener removes itself
            // before acting, so it acts on one answer.
            if (sessionIdentifier.equals(identifier)) {
                provider.removeTransactionLookupWithSessionIdentifierListener(this);
                execute(found);
            }
        }

        @Override
        public void onTransactionLookupWithSessionIdentifierFailure(String identifier, MposError error) {
            if (sessionIdentifier.equals(identifier)) {
                provider.removeTransactionLookupWithSessionIdentifierListener(this);
                finish(null, error);
            }
        }
    };

    private final TransactionListener transactionListener = new TransactionListener() {
        @Override
        public void onTransactionApproved(Transaction result) {
            // Results for other transactions are ignored; each final outcome maps to a state
            // detail, while a failure passes its error on instead.
            if (objectsEqual(transaction, result)) {
                finish(TransactionProcessDetailsStateDetails.APPROVED, null);
            }
        }

        @Override
        public void onTransactionDeclined(Transaction result) {
            if (objectsEqual(transaction, result)) {
                finish(TransactionProcessDetailsStateDetails.DECLINED, null);
            }
        }

        @Override
        public void onTransactionAborted(Transaction result) {
            if (objectsEqual(transaction, result)) {
                finish(TransactionProcessDetailsStateDetails.ABORTED, null);
            }
        }

        @Override
        public void onTransactionFailure(Transaction result, MposError error) {
            if (objectsEqual(transaction, result)) {
                finish(null, error);
            }
        }

        // Action requests and abort results need no handling, since this process never requests an
        // abort.
        @Override
        public void onTransactionActionRequired(Transaction result, TransactionAction action, TransactionActionSupport support) {
        }

        @Override
        public void onTransactionAbortSuccess(Transaction result) {
        }

        @Override
        public void onTransactionAbortFailure(Transaction result, MposError error) {
        }
    };

    @Override
    public void setTransactionProcessListener(TransactionProcessListener listener) {
        processReporter.setListener(listener);
    }

    @Override
    public void removeTransactionProcessListener() {
        processReporter.setListener((TransactionProcessListener) null);
    }

    @Override
    public Accessory getAccessory() {
        // No accessory takes part in this flow, so this is always null.
        return null;
    }

    @Override
    public TransactionProcessDetails getDetails() {
        return processReporter.getDetails();
    }

    @Override
    public boolean canBeAborted() {
        // canBeAborted and requestAbort both return false whatever the state.
        return false;
    }

    @Override
    public boolean requestAbort() {
        return false;
    }

    @Override
    public Transaction getTransaction() {
        return transaction;
    }
}
