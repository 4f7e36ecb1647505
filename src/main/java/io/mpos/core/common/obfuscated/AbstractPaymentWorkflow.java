/*
 * Runs the shared part of a card payment once a subclass's internalStart has read the card: the
 * online execution, the completion on the accessory, then signature, identification and
 * finalization. Each step is started as one fragment from the factory, and the fragment's
 * callbacks choose the next step or an outcome. Only the fragment started last is kept in
 * workflowFragment, and aborts and integrator answers are routed to it. internalWorkflowState
 * moves from PRE_PAYMENT to IN_PAYMENT to POST_PAYMENT and decides whether an integrator abort is
 * still accepted. Outcomes go to the listener given to start and abort results to the listener
 * given to abort; while either is null, its reports are dropped.
 */
package io.mpos.core.common.obfuscated;

import io.mpos.accessories.payment.PaymentAccessory;
import io.mpos.errors.ErrorType;
import io.mpos.errors.MposError;
import io.mpos.paymentdetails.PaymentDetails;
import io.mpos.paymentdetails.PaymentDetailsScheme;
import io.mpos.platform.AbstractImageHelper;
import io.mpos.shared.accessories.modules.AbstractCardProcessingModule;
import io.mpos.shared.errors.DefaultMposError;
import io.mpos.shared.helper.Profiler;
import io.mpos.shared.localization.LocalizationPrompt;
import io.mpos.shared.paymentdetails.DefaultPaymentDetails;
import io.mpos.shared.paymentdetails.PaymentDetailsCustomerVerificationDetailed;
import io.mpos.shared.processors.OnlineTransactionProcessor;
import io.mpos.shared.processors.TransactionProcessor;
import io.mpos.shared.provider.ProcessingOptions;
import io.mpos.shared.provider.configuration.Configuration;
import io.mpos.shared.transactions.CurrencyWrapper;
import io.mpos.shared.transactions.DefaultTransaction;
import io.mpos.shared.workflows.PaymentWorkflowState;
import io.mpos.shared.workflows.evaluator.AidEvaluator;
import io.mpos.transactions.TransactionAction;
import io.mpos.transactions.TransactionState;
import io.mpos.transactions.TransactionStatus;
import io.mpos.transactions.TransactionStatusDetailsCodes;
import io.mpos.transactions.actionresponse.TransactionActionResponse;
import io.mpos.transactions.actionsupport.TransactionActionSupport;

import java.util.EnumSet;
import java.util.List;
import java.util.Locale;

/**
 * Base of the card payment workflows. A subclass starts its own steps in internalStart; the steps
 * common to all of them (online execution, execution on the accessory, signature, identification,
 * finalization) and every outcome (approved, declined, failure, fallback, start over, abort) run
 * here, each step as a fragment created by the fragment factory and held in workflowFragment.
 */
public abstract class AbstractPaymentWorkflow extends AbstractAccessoryWorkflow implements PaymentWorkflow {

    protected final TransactionProcessor transactionProcessor;
    protected final Configuration configuration;
    protected final Locale locale;
    protected final DefaultTransaction transaction;
    protected final AbstractImageHelper abstractImageHelper;
    protected PaymentAccessoryOperations paymentTextDisplayer;
    protected PaymentAccessoryDisplay paymentTextDisplayerHelper;
    /**
     * Fragment started last by startFragment; null until the first step starts, and it keeps
     * pointing at that fragment until the next one replaces it.
     */
    protected BaseWorkflow workflowFragment;
    /**
     * Set by every abort call before its abortability check, so a refused abort still reaches its
     * caller; null until the first abort.
     */
    protected AbortListener abortListener;
    /**
     * Set by start; requestAction and every returnX method check it for null, so anything reported
     * before start is dropped.
     */
    protected InternalTransactionListener transactionListener;
    /**
     * Only POST_PAYMENT makes canBeAborted false; step3_1_execute sets IN_PAYMENT and either end
     * of the accessory step sets POST_PAYMENT.
     */
    protected PaymentWorkflowState internalWorkflowState = PaymentWorkflowState.PRE_PAYMENT;

    public AbstractPaymentWorkflow(TransactionProcessor transactionProcessor, Configuration configuration, Locale locale,
                                   DefaultTransaction transaction, TransactionStateFactory fragmentFactory, AbstractImageHelper imageHelper,
                                   Profiler profiler, PaymentAccessoryOperations paymentTextDisplayer, PaymentAccessoryDisplay paymentTextDisplayerHelper) {
        super(fragmentFactory, profiler);
        this.transactionProcessor = transactionProcessor;
        this.configuration = configuration;
        this.locale = locale;
        this.transaction = transaction;
        this.abstractImageHelper = imageHelper;
        this.paymentTextDisplayer = paymentTextDisplayer;
        this.paymentTextDisplayerHelper = paymentTextDisplayerHelper;
    }

    /**
     * Leaves the image helper null, so the signature fragment receives null as its image helper.
     */
    public AbstractPaymentWorkflow(TransactionProcessor transactionProcessor, Configuration configuration, Locale locale,
                                   DefaultTransaction transaction, TransactionStateFactory fragmentFactory, Profiler profiler,
                                   PaymentAccessoryOperations paymentTextDisplayer, PaymentAccessoryDisplay paymentTextDisplayerHelper) {
        this(transactionProcessor, configuration, locale, transaction, fragmentFactory, null, profiler, paymentTextDisplayer, paymentTextDisplayerHelper);
    }

    /**
     * Uses PaymentTextDisplayerHelperCommon as display helper and, through the constructor above,
     * no image helper.
     */
    public AbstractPaymentWorkflow(TransactionProcessor transactionProcessor, Configuration configuration, Locale locale,
                                   DefaultTransaction transaction, TransactionStateFactory fragmentFactory, Profiler profiler,
                                   PaymentAccessoryOperations paymentTextDisplayer) {
        this(transactionProcessor, configuration, locale, transaction, fragmentFactory, profiler, paymentTextDisplayer, new PaymentTextDisplayerHelperCommon());
    }

    protected abstract void internalStart();

    @Override
    public void start(InternalTransactionListener listener) {
        // Stored before internalStart so that outcomes reported while it runs already reach the
        // listener.
        this.transactionListener = listener;
        internalStart();
    }

    public Configuration getConfiguration() {
        return configuration;
    }

    public TransactionProcessor getTransactionProcessor() {
        return transactionProcessor;
    }

    public Locale getLocale() {
        return locale;
    }

    public TransactionStateFactory getFragmentFactory() {
        return fragmentFactory;
    }

    public void updateInternalWorkflowState(PaymentWorkflowState state) {
        this.internalWorkflowState = state;
    }

    public void updateInternalWorkflowState(PaymentWorkflowState state, TransactionState transactionState) {
        updateInternalWorkflowState(state);
        // Besides the local workflow state, the public TransactionState is propagated on the
        // transaction.
        transaction.propagateStateChange(transactionState);
    }

    // --- STEPS --- //

    private void startFragment(BaseWorkflow fragment) {
        // Stored before start so that an abort or integrator answer arriving while the fragment
        // starts reaches it; the replaced fragment gets no further call from here.
        workflowFragment = fragment;
        workflowFragment.start();
    }

    /**
     * Sends the transaction online; an approval goes on to the execution on the accessory.
     */
    public void step3_1_execute() {
        // An integrator abort is still accepted in this state; only POST_PAYMENT refuses it.
        updateInternalWorkflowState(PaymentWorkflowState.IN_PAYMENT);
        // Pending counts as an online success and an online failure as an unsuccessful online
        // dialog, so in those four cases the accessory still completes the payment; only onFailed
        // and onCancelled end the transaction here.
        startFragment(fragmentFactory.createExecuteTransactionWorkflow(transaction, this, transactionProcessor, new FragmentCallbacks() {
            @Override
            public void onApproved() {
                step3_2_executeOnAccessory(true);
            }

            @Override
            public void onPending() {
                step3_2_executeOnAccessory(true);
            }

            @Override
            public void onDeclined() {
                step3_2_executeOnAccessory(false);
            }

            @Override
            public void onOnlineFailure(MposError error) {
                step3_2_executeOnAccessory(false);
            }

            @Override
            public void onFailed(MposError error) {
                errorTransaction(error);
            }

            @Override
            public void onCancelled() {
                abortTransaction();
            }
        }));
    }

    /**
     * Lets the accessory complete the payment with the online result; a signature the card asks
     * for is captured next.
     */
    public void step3_2_executeOnAccessory(boolean onlineDialogSuccessful) {
        // onlineDialogSuccessful is true after an online approval or pending result and false
        // after a decline or an online failure.
        startFragment(fragmentFactory.createContinueOnAccessoryPayment(transaction, this, onlineDialogSuccessful, new FragmentCallbacks() {
            @Override
            public void onApproved() {
                // Setting POST_PAYMENT first means an abort during signature, identification or
                // finalization is refused with TRANSACTION_NO_LONGER_ABORTABLE.
                updateInternalWorkflowState(PaymentWorkflowState.POST_PAYMENT);
                step4_signature();
            }

            @Override
            public void onDeclined() {
                updateInternalWorkflowState(PaymentWorkflowState.POST_PAYMENT);
                // A decline by the accessory after the online dialog goes through the completion
                // step and ends as declined, not aborted.
                voidTransaction(TransactionStatusDetailsCodes.DECLINED_CARD_OR_TERMINAL_DECLINED);
            }

            @Override
            public void onFailed(MposError error) {
                errorTransaction(error);
            }

            @Override
            public void onCancelled() {
                // The accessory took the online result; its answer comes through the card listener.
            }
        }));
    }

    public void step4_signature() {
        // The cast requires the payment details to be DefaultPaymentDetails; without a required
        // signature, identification follows directly.
        if (!((DefaultPaymentDetails) transaction.getPaymentDetails()).requiresSignature()) {
            step5_identification();
            return;
        }
        // A false result declines the transaction with DECLINED_VERIFICATION_FAILED through the
        // completion step; a fragment failure or cancel goes through errorTransaction or
        // abortTransaction instead.
        startFragment(fragmentFactory.createSignatureWorkflowStep(transaction, this, abstractImageHelper, result -> {
            if (result) {
                step5_identification();
            } else {
                voidTransaction(TransactionStatusDetailsCodes.DECLINED_VERIFICATION_FAILED);
            }
        }, abortingCallbacks()));
    }

    public void step5_identification() {
        if (!IccDataHelper.isIdentificationRequired(transaction)) {
            step6_finalize();
            return;
        }
        // Same rules as the signature step: false declines with DECLINED_VERIFICATION_FAILED, a
        // failure or a cancel ends the transaction as error or abort.
        startFragment(fragmentFactory.createIdentificationWorkflowStep(transaction, this, result -> {
            if (result) {
                step6_finalize();
            } else {
                voidTransaction(TransactionStatusDetailsCodes.DECLINED_VERIFICATION_FAILED);
            }
        }, abortingCallbacks()));
    }

    public void step6_finalize() {
        // The finalizer's approval, decline or failure becomes the workflow's outcome;
        // OutcomeCallbacks leaves onCancelled to FragmentCallbacks.
        startFragment(fragmentFactory.createTransactionFinalizer(transaction, this, transactionProcessor, new OutcomeCallbacks()));
    }

    /**
     * Hands the fragment's approval, decline and failure on as the outcome of the workflow.
     */
    private class OutcomeCallbacks extends FragmentCallbacks {
        @Override
        public void onApproved() {
            returnApproved();
        }

        @Override
        public void onDeclined() {
            returnDeclined();
        }

        @Override
        public void onFailed(MposError error) {
            returnFailure(error);
        }
    }

    /**
     * Used by the verification steps: a fragment error ends the transaction as ERROR carrying that
     * error, a cancel aborts it; other callbacks keep the FragmentCallbacks defaults.
     */
    private FragmentCallbacks abortingCallbacks() {
        return new FragmentCallbacks() {
            @Override
            public void onFailed(MposError error) {
                errorTransaction(error);
            }

            @Override
            public void onCancelled() {
                abortTransaction();
            }
        };
    }

    // --- HANDLERS --- //

    /**
     * Lets the shopper choose the currency where the processor offers DCC, then runs onBeforeWait
     * (if any) and goes on with the online execution.
     */
    public void handleDcc(boolean forceSelection, Runnable onBeforeWait) {
        // Without an OnlineTransactionProcessor there is no DCC offer, so the selection step is
        // skipped, yet onBeforeWait still runs before the online execution.
        if (!(transactionProcessor instanceof OnlineTransactionProcessor)) {
            if (onBeforeWait != null) {
                onBeforeWait.run();
            }
            step3_1_execute();
            return;
        }
        // A declined selection declines the transaction through the completion step and
        // onBeforeWait never runs; forceSelection is passed to the step unchanged.
        startFragment(fragmentFactory.createDccSelectionStep(transaction, (OnlineTransactionProcessor) transactionProcessor, forceSelection, new WorkflowCallback() {
            @Override
            public void onApproved() {
                if (onBeforeWait != null) {
                    onBeforeWait.run();
                }
                step3_1_execute();
            }

            @Override
            public void onDeclined() {
                voidTransaction(TransactionStatusDetailsCodes.DECLINED_CARD_OR_TERMINAL_DECLINED);
            }
        }));
    }

    public void handleIccWorkflowDccRequestAndContinue() {
        handleDcc(false, null);
    }

    /**
     * A card that asks for another interface starts over or falls back; any other EMV error ends
     * the transaction, offering magstripe when the card allows fallback.
     */
    public void handleEmvError(AbstractCardProcessingModule.EmvErrorType type, AbstractCardProcessingModule.FallbackStatus fallbackStatus) {
        switch (type) {
            case INTERFACE_SWITCH_TO_ICC_REQUIRED:
                // Chip-only detection here, chip or stripe in the next case; these three cases
                // report a fallback without ending the transaction.
                returnFallback(DetectCardState.WAITING_FOR_CARD_ICC_ONLY);
                break;
            case INTERFACE_SWITCH_TO_ICC_MSR_REQUIRED:
                returnFallback(DetectCardState.WAITING_FOR_CARD);
                break;
            case CARD_NOT_SUPPORTED:
                returnFallback(DetectCardState.CARD_NOT_SUPPORTED);
                break;
            default:
                // For any other type, FallbackStatus.ALLOWED yields MAGSTRIPE_FALLBACK_ALLOWED;
                // otherwise the transaction ends as ERROR with ERROR_TERMINAL_ERROR and an
                // ACCESSORY_ERROR whose message names the type.
                if (fallbackStatus == AbstractCardProcessingModule.FallbackStatus.ALLOWED) {
                    returnFallback(DetectCardState.MAGSTRIPE_FALLBACK_ALLOWED);
                } else {
                    errorTransaction(TransactionStatusDetailsCodes.ERROR_TERMINAL_ERROR,
                            new DefaultMposError(ErrorType.ACCESSORY_ERROR, "EMV error: " + type));
                }
        }
    }

    public void handleCancelReason(AbstractCardProcessingModule.CancelReason reason) {
        // Setting ABORTED first makes abortTransaction keep the code chosen here instead of
        // writing ABORTED_SHOPPER_ABORTED.
        transaction.setStatus(TransactionStatus.ABORTED);
        if (reason == AbstractCardProcessingModule.CancelReason.CARD_REMOVED) {
            transaction.getStatusDetails().setCode(TransactionStatusDetailsCodes.ABORTED_SHOPPER_REMOVED_CARD);
        } else {
            transaction.getStatusDetails().setCode(TransactionStatusDetailsCodes.ABORTED_SHOPPER_ABORTED);
        }
        abortTransaction();
    }

    /**
     * Switches the accessory to the first language the card prefers that the terminal offers and
     * the accessory can show, then continues.
     */
    public void performShopperLanguageSwitch(List<Locale> cardPreferredLanguages, List<Locale> terminalLanguages, PaymentAccessory accessory, Runnable continueAction) {
        // Card preference order wins: with card languages [de, en] and terminal languages [en, fr,
        // de], de is chosen because the outer loop tries de first.
        for (Locale cardLocale : cardPreferredLanguages) {
            for (Locale terminalLocale : terminalLanguages) {
                // Locales match by language code only, so a card de_CH matches a terminal de_DE
                // and the terminal locale is the one set; accessories that are not
                // AbstractPaymentAccessory are not asked whether they support it.
                if (terminalLocale.getLanguage().equals(cardLocale.getLanguage())
                        && (!(accessory instanceof io.mpos.shared.accessories.payment.AbstractPaymentAccessory)
                        || ((io.mpos.shared.accessories.payment.AbstractPaymentAccessory) accessory).isLanguageSwitchSupported(terminalLocale))) {
                    accessory.setLocale(terminalLocale);
                    continueAction.run();
                    return;
                }
            }
        }
        // No match leaves the accessory's locale unchanged; continueAction runs exactly once on
        // either path.
        continueAction.run();
    }

    public AidEvaluator getAidEvaluator() {
        // A new factory resolves the evaluator for this transaction from the current processing
        // options on each call.
        return new AidEvaluatorFactory(configuration.getProcessingOptionsContainer()).resolveAidEvaluator(transaction);
    }

    public EnumSet<ProcessingOptions.Behavior> getBehaviors() {
        return configuration.getProcessingOptionsContainer().getAccessoryBehaviors();
    }

    /**
     * Some configurations have the terminal show charge prompts for every transaction type.
     */
    protected boolean overrideDefaultPromptsToCharge() {
        return getBehaviors().contains(ProcessingOptions.Behavior.OVERRIDE_DEFAULT_TERMINAL_PROMPTS);
    }

    public boolean pinBypassAllowed() {
        // Only online PIN forbids bypass; any other value, null included, allows it.
        return getCVMDetailed() != PaymentDetailsCustomerVerificationDetailed.PIN_ONLINE;
    }

    public PaymentDetailsCustomerVerificationDetailed getCVMDetailed() {
        return ((DefaultPaymentDetails) transaction.getPaymentDetails()).getCustomerVerificationDetailed();
    }

    public boolean isSchemeDebitOrUnionPay() {
        PaymentDetailsScheme scheme = transaction.getPaymentDetails().getScheme();
        // The null check guards name(); any scheme whose constant name ends in _COMMON_DEBIT
        // counts, besides UNION_PAY.
        return scheme == PaymentDetailsScheme.UNION_PAY || (scheme != null && scheme.name().endsWith("_COMMON_DEBIT"));
    }

    public String createAmountString() {
        return new CurrencyWrapper(transaction.getCurrency()).formatAmountAndCurrency(transaction.getAmount());
    }

    public LocalizationPrompt getFinalPrompt() {
        return getCardRemovalPrompt(true);
    }

    public LocalizationPrompt getCardRemovalPrompt(boolean checkCardPresence) {
        // With checkCardPresence false the prompt is always REMOVE_CARD_WITH_STATUS; with true, a
        // card already taken out gets COMPLETED_WITH_STATUS. The transaction must have an
        // accessory.
        if (checkCardPresence && !transaction.getAccessory().isCardPresent()) {
            return LocalizationPrompt.COMPLETED_WITH_STATUS;
        }
        return LocalizationPrompt.REMOVE_CARD_WITH_STATUS;
    }

    // --- ABORT --- //

    @Override
    public boolean canBeAborted() {
        // PRE_PAYMENT and IN_PAYMENT allow an abort; once the accessory step reports approval or
        // decline it is refused.
        return internalWorkflowState != PaymentWorkflowState.POST_PAYMENT;
    }

    @Override
    public void abort(AbortListener abortListener) {
        this.abortListener = abortListener;
        if (!canBeAborted()) {
            returnAbortFailure(new DefaultMposError(ErrorType.TRANSACTION_NO_LONGER_ABORTABLE));
            return;
        }
        if (workflowFragment != null) {
            // The running fragment is told first; the gateway abort then replaces it as
            // workflowFragment.
            workflowFragment.abortWorkflow();
        }
        internalAbortTransactionTriggeredByIntegrator();
    }

    @Override
    public void abortAsResultOfAccessoryDisconnect() {
        // No canBeAborted check and no abort listener here, so a disconnect aborts even after
        // payment.
        if (workflowFragment != null) {
            workflowFragment.abortWorkflow();
        }
        internalAbortTransactionAsResultOfAccessoryDisconnect();
    }

    public void internalAbortTransactionTriggeredByIntegrator() {
        // Goes straight to the gateway variant; the _onDevice method is not used on this path.
        internalAbortTransactionTriggeredByIntegrator_atGateway();
    }

    protected void internalAbortTransactionTriggeredByIntegrator_onDevice() {
        // Subclasses can override this; here it behaves like the gateway abort.
        internalAbortTransactionTriggeredByIntegrator_atGateway();
    }

    public void internalAbortTransactionTriggeredByIntegrator_atGateway() {
        transaction.setStatus(TransactionStatus.ABORTED);
        transaction.getStatusDetails().setCode(TransactionStatusDetailsCodes.ABORTED_MERCHANT_ABORTED);
        // Approved means the transaction ended approved anyway, so the abort fails with
        // TRANSACTION_SESSION_EXPIRED; a failure reaches both listeners with the same error; a
        // cancel is the successful abort, the transaction failing with TRANSACTION_ABORTED.
        startFragment(fragmentFactory.createDisplayingTransactionAborter(transaction, this, transactionProcessor, new FragmentCallbacks() {
            @Override
            public void onApproved() {
                returnApproved();
                returnAbortFailure(new DefaultMposError(ErrorType.TRANSACTION_SESSION_EXPIRED));
            }

            @Override
            public void onFailed(MposError error) {
                transaction.setError(error);
                returnAbortFailure(error);
                returnFailure(error);
            }

            @Override
            public void onCancelled() {
                returnFailure(new DefaultMposError(ErrorType.TRANSACTION_ABORTED));
                returnAbortSuccess();
            }
        }));
    }

    protected void internalAbortTransactionAsResultOfAccessoryDisconnect() {
        // A lost accessory ends the transaction as ERROR with ERROR_TERMINAL_ERROR, not as a
        // merchant abort.
        transaction.setStatus(TransactionStatus.ERROR);
        transaction.getStatusDetails().setCode(TransactionStatusDetailsCodes.ERROR_TERMINAL_ERROR);
        // Approval and failure pass through unchanged; a cancel fails the transaction with
        // ACCESSORY_NOT_CONNECTED.
        startFragment(fragmentFactory.createHeadlessTransactionAborter(transaction, this, transactionProcessor, new FragmentCallbacks() {
            @Override
            public void onApproved() {
                returnApproved();
            }

            @Override
            public void onFailed(MposError error) {
                returnFailure(error);
            }

            @Override
            public void onCancelled() {
                returnFailure(new DefaultMposError(ErrorType.ACCESSORY_NOT_CONNECTED));
            }
        }));
    }

    /**
     * Ends the transaction at the gateway with its current status; a status other than ERROR
     * becomes ABORTED_SHOPPER_ABORTED.
     */
    public void abortTransaction() {
        // An earlier ERROR or ABORTED status keeps its status and code, so handleCancelReason,
        // abortTransaction(code) and errorTransaction can set them first; any other status becomes
        // ABORTED with ABORTED_SHOPPER_ABORTED.
        if (transaction.getStatus() != TransactionStatus.ERROR && transaction.getStatus() != TransactionStatus.ABORTED) {
            transaction.setStatus(TransactionStatus.ABORTED);
            transaction.getStatusDetails().setCode(TransactionStatusDetailsCodes.ABORTED_SHOPPER_ABORTED);
        }
        startFragment(fragmentFactory.createDisplayingTransactionAborter(transaction, this, transactionProcessor, new FragmentCallbacks() {
            @Override
            public void onApproved() {
                returnApproved();
            }

            @Override
            public void onFailed(MposError error) {
                transaction.setError(error);
                returnFailure(error);
            }

            @Override
            public void onCancelled() {
                // A cancel reports the error stored earlier, such as the one errorTransaction set,
                // and TRANSACTION_ABORTED when none is stored.
                returnFailure(transaction.getError() != null ? transaction.getError() : new DefaultMposError(ErrorType.TRANSACTION_ABORTED));
            }
        }));
    }

    public void abortTransaction(TransactionStatusDetailsCodes code) {
        transaction.setStatus(TransactionStatus.ABORTED);
        transaction.getStatusDetails().setCode(code);
        // The status is already ABORTED, so abortTransaction keeps this code.
        abortTransaction();
    }

    /**
     * Reverses a transaction that the card or the shopper declined after it was authorized.
     */
    public void voidTransaction(TransactionStatusDetailsCodes code) {
        transaction.setStatus(TransactionStatus.DECLINED);
        transaction.getStatusDetails().setCode(code);
        voidTransaction();
    }

    public void voidTransaction() {
        // The completion step's approval, decline and failure are the workflow's outcome; a cancel
        // counts as declined.
        startFragment(fragmentFactory.createTransactionCompletionStep(transaction, this, transactionProcessor, new OutcomeCallbacks() {
            @Override
            public void onCancelled() {
                returnDeclined();
            }
        }));
    }

    public void errorTransaction() {
        // Keeps an existing ERROR status and leaves the status code as it is, then ends the
        // transaction through abortTransaction.
        if (transaction.getStatus() != TransactionStatus.ERROR) {
            transaction.setStatus(TransactionStatus.ERROR);
        }
        abortTransaction();
    }

    public void errorTransaction(MposError error) {
        // Stored on the transaction so the aborter's cancel path can report this error.
        transaction.setError(error);
        errorTransaction();
    }

    public void errorTransaction(TransactionStatusDetailsCodes code, MposError error) {
        // Example: handleEmvError without fallback lands here with status ERROR, code
        // ERROR_TERMINAL_ERROR and its error stored, and abortTransaction keeps all three.
        transaction.setStatus(TransactionStatus.ERROR);
        transaction.getStatusDetails().setCode(code);
        errorTransaction(error);
    }

    // --- INTERACTION --- //

    @Override
    public void requestAction(TransactionAction action, TransactionActionSupport support) {
        // Without a listener the action request is dropped.
        if (transactionListener != null) {
            transactionListener.onTransactionActionRequired(transaction, action, support);
        }
    }

    @Override
    public void continueWithAction(TransactionAction action, TransactionActionResponse response) {
        // The accessory modules get the answer first, then the fragment started last.
        internalDistributeToModules(action, response);
        if (workflowFragment != null) {
            workflowFragment.continueWithAction(action, response);
        }
    }

    /**
     * Hands an integrator's answer to the accessory modules that wait for it.
     */
    protected void internalDistributeToModules(TransactionAction action, TransactionActionResponse response) {
        // A transaction without an accessory skips the modules.
        if (transaction.getAccessory() != null) {
            transaction.getAccessory().getDisplayModule().continueWithAction(action, response);
            transaction.getAccessory().getInteractionModule().continueWithAction(action, response);
        }
    }

    // --- OUTCOMES --- //

    public void returnApproved() {
        // Approval, decline and failure propagate ENDED before the listener hears them; fallback,
        // alternative card and start over leave the state as it is.
        transaction.propagateStateChange(TransactionState.ENDED);
        if (transactionListener != null) {
            transactionListener.onTransactionApproved(transaction);
        }
    }

    public void returnDeclined() {
        transaction.propagateStateChange(TransactionState.ENDED);
        if (transactionListener != null) {
            transactionListener.onTransactionDeclined(transaction);
        }
    }

    public void returnFailure(MposError error) {
        transaction.propagateStateChange(TransactionState.ENDED);
        if (transactionListener != null) {
            transactionListener.onTransactionFailure(transaction, error);
        }
    }

    public void returnFallback(DetectCardState fallbackReason) {
        if (transactionListener != null) {
            transactionListener.onTransactionFallback(transaction, fallbackReason);
        }
    }

    public void returnAlternativeCardPresented(PaymentDetails paymentDetails) {
        if (transactionListener != null) {
            transactionListener.onTransactionAlternativeCardPresented(paymentDetails);
        }
    }

    public void returnStartOver() {
        if (transactionListener != null) {
            transactionListener.onTransactionStartOver(transaction);
        }
    }

    public void returnAbortSuccess() {
        // Abort results go only to the listener of the latest abort call; before any abort call
        // they are dropped.
        if (abortListener != null) {
            abortListener.success();
        }
    }

    protected void returnAbortFailure(MposError error) {
        if (abortListener != null) {
            abortListener.failure(error);
        }
    }
}
