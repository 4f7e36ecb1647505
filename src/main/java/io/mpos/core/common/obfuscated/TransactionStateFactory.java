/*
 * Builds the payment workflow's steps around one injected Profiler, which it passes to every step
 * constructor that takes one. Each step method creates a new object. Steps that show text get
 * their own new PaymentTextDisplayerHelperCommon. Steps that may look up a transaction get a
 * TransactionLookup built from the given processor, or null when that processor is not an
 * OnlineTransactionProcessor. The profiler is the only state kept between calls.
 */
package io.mpos.core.common.obfuscated;

import io.mpos.platform.AbstractImageHelper;
import io.mpos.shared.paymentdetails.PaymentDetailsMagstripeWrapper;
import io.mpos.shared.paymentdetails.PaymentDetailsSchemesContainer;
import io.mpos.shared.processors.OnlineTransactionProcessor;
import io.mpos.shared.processors.TransactionProcessor;
import io.mpos.shared.provider.ProcessingOptionsContainer;
import io.mpos.shared.transactions.DefaultTransaction;

public class TransactionStateFactory {

    /**
     * Shared by all steps built here; it is set once through the injected constructor.
     */
    private final io.mpos.shared.helper.Profiler profiler;

    @javax.inject.Inject
    public TransactionStateFactory(io.mpos.shared.helper.Profiler profiler) {
        this.profiler = profiler;
    }

    public CardAbortState createCardAbortState(DefaultTransaction transaction, AbstractPaymentWorkflow requestHandler, FragmentCallbacks callbacks) {
        return new CardAbortState(transaction, requestHandler, callbacks, profiler);
    }

    public ExecuteTransactionWorkflow createExecuteTransactionWorkflow(DefaultTransaction transaction, AbstractPaymentWorkflow requestHandler, TransactionProcessor processor, FragmentCallbacks callbacks) {
        // Builds the same kind of object as createOnlineAuthState, with a lookup derived from
        // processor and a new display helper.
        return new ExecuteTransactionWorkflow(transaction, requestHandler, createTransactionLookup(processor), callbacks, new PaymentTextDisplayerHelperCommon(), profiler);
    }

    public TransactionLookup createTransactionLookup(TransactionProcessor processor) {
        // instanceof is false both for null and for any other TransactionProcessor, so both give a
        // null lookup, which the step constructors here receive as is.
        if (processor instanceof OnlineTransactionProcessor) {
            return new TransactionLookup((OnlineTransactionProcessor) processor);
        }

        return null;
    }

    public MagstripeServiceCodeWorkflow createMagstripeServiceCodeWorkflow(DefaultTransaction transaction, ProcessingOptionsContainer options,
            CompletionListener listener) {
        // PaymentDetailsMagstripeWrapper::new serves as the wrapper provider. The scheme is read
        // from the payment details right away, so the transaction must already carry payment
        // details when this is called.
        return new MagstripeServiceCodeWorkflow(transaction,
                                                options,
                                                PaymentDetailsMagstripeWrapper::new,
                                                new PaymentDetailsSchemesContainer(transaction.getPaymentDetails().getScheme()),
                                                listener);
    }

    public MagstripeServiceCodeWorkflow createMagstripeServiceCodeWorkflowWithProvider(DefaultTransaction transaction, ProcessingOptionsContainer options,
            MagstripeRefundWorkflow.MagstripeWrapperProvider wrapperProvider,
            CompletionListener listener) {
        // Same construction, but with a caller-supplied
        // MagstripeRefundWorkflow.MagstripeWrapperProvider in place of the default wrapper
        // constructor.
        return new MagstripeServiceCodeWorkflow(transaction, options, wrapperProvider, new PaymentDetailsSchemesContainer(transaction.getPaymentDetails().getScheme()), listener);
    }

    public PinRequestState createPinRequestState(DefaultTransaction transaction, AbstractPaymentWorkflow requestHandler, boolean bypassAllowed, FragmentCallbacks callbacks) {
        // Uses the shorter PinRequestState constructor, which stores the PIN data in the magstripe
        // information.
        return new PinRequestState(transaction, requestHandler, bypassAllowed, callbacks, profiler);
    }

    public CallbackTransactionState createCallbackTransactionState(DefaultTransaction transaction, boolean creditDebitSelection, AbstractPaymentWorkflow requestHandler, WorkflowEventListener resultListener) {
        // true builds CreditDebitRequestState, which asks through requestHandler.requestAction.
        // false builds CreditDebitInteractionState, which asks on the accessory and never receives
        // requestHandler.
        if (creditDebitSelection) {
            return new CreditDebitRequestState(transaction, requestHandler, resultListener);
        }

        return new CreditDebitInteractionState(transaction, resultListener, new PaymentTextDisplayerHelperCommon());
    }

    public DccSelectionStep createDccSelectionStep(DefaultTransaction transaction, OnlineTransactionProcessor processor, boolean forceSelection, WorkflowCallback callback) {
        // Both currency resolvers and the display helper are created fresh for each step, and this
        // step receives no profiler.
        return new DccSelectionStep(transaction, processor, callback, new IssuerCountryCurrencyResolver(), forceSelection, new ArqcCurrencyResolver(), new PaymentTextDisplayerHelperCommon());
    }

    public IdentificationWorkflowStep createIdentificationWorkflowStep(DefaultTransaction transaction, AbstractPaymentWorkflow requestHandler, BooleanResultListener resultListener, FragmentCallbacks callbacks) {
        // The identification and signature steps each get their own display helper, and the
        // signature step also takes the caller's image helper.
        return new IdentificationWorkflowStep(transaction, requestHandler, resultListener, callbacks, new PaymentTextDisplayerHelperCommon(), profiler);
    }

    public SignatureWorkflowStep createSignatureWorkflowStep(DefaultTransaction transaction, AbstractPaymentWorkflow requestHandler, AbstractImageHelper imageHelper, BooleanResultListener resultListener, FragmentCallbacks callbacks) {
        return new SignatureWorkflowStep(transaction, requestHandler, imageHelper, resultListener, callbacks, new PaymentTextDisplayerHelperCommon(), profiler);
    }

    public TransactionFinalizer createTransactionFinalizer(DefaultTransaction transaction, AbstractPaymentWorkflow requestHandler, TransactionProcessor processor, FragmentCallbacks callbacks) {
        return new TransactionFinalizer(transaction, requestHandler, createTransactionLookup(processor), callbacks, new PaymentTextDisplayerHelperCommon(), profiler);
    }

    public PinRequestState createPinRequestStateWithBypass(DefaultTransaction transaction, AbstractPaymentWorkflow requestHandler, boolean bypassAllowed, FragmentCallbacks callbacks) {
        // Passes magstripe as false, so the PIN data goes to the ICC information and the MAC
        // values are set only when present.
        return new PinRequestState(transaction, requestHandler, bypassAllowed, false, callbacks, profiler);
    }

    public ContinueOnAccessoryPayment createContinueOnAccessoryPayment(DefaultTransaction transaction, AbstractPaymentWorkflow requestHandler, boolean generateSignatureImage, FragmentCallbacks callbacks) {
        // generateSignatureImage is forwarded unchanged, and this step gets no display helper.
        return new ContinueOnAccessoryPayment(transaction, requestHandler, generateSignatureImage, callbacks, profiler);
    }

    public ExecuteTransactionWorkflow createOnlineAuthState(DefaultTransaction transaction, AbstractPaymentWorkflow requestHandler, TransactionProcessor processor, FragmentCallbacks callbacks) {
        // Identical construction to createExecuteTransactionWorkflow.
        return new ExecuteTransactionWorkflow(transaction, requestHandler, createTransactionLookup(processor), callbacks, new PaymentTextDisplayerHelperCommon(), profiler);
    }

    public DisplayingTransactionAborter createDisplayingTransactionAborter(DefaultTransaction transaction,
            AbstractPaymentWorkflow requestHandler,
            TransactionProcessor processor,
            FragmentCallbacks callbacks) {
        // Unlike the headless aborter below, this aborter also receives a display helper, and the
        // lookup is its last argument.
        return new DisplayingTransactionAborter(transaction,
                                                requestHandler,
                                                callbacks,
                                                new PaymentTextDisplayerHelperCommon(),
                                                profiler,
                                                createTransactionLookup(processor));
    }

    public TransactionCompletionStep createTransactionCompletionStep(DefaultTransaction transaction,
            AbstractPaymentWorkflow requestHandler,
            TransactionProcessor processor,
            FragmentCallbacks callbacks) {
        return new TransactionCompletionStep(transaction,
                                             requestHandler,
                                             callbacks,
                                             new PaymentTextDisplayerHelperCommon(),
                                             profiler,
                                             createTransactionLookup(processor));
    }

    public HeadlessTransactionAborter createHeadlessTransactionAborter(DefaultTransaction transaction,
            AbstractPaymentWorkflow requestHandler,
            TransactionProcessor processor,
            FragmentCallbacks callbacks) {
        // No display helper is passed to this aborter.
        return new HeadlessTransactionAborter(transaction, requestHandler, callbacks, profiler, createTransactionLookup(processor));
    }
}
