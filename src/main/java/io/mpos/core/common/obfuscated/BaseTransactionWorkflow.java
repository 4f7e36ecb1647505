/*
 * Drives card detection for one payment transaction and routes each ending (success, cancel,
 * contactless upgrade, failure, abort) to a single operation listener and an abort listener.
 * startDetection stores the listener, moves the transaction to AWAITING_CARD and hands control to
 * the subclass's awaitCard. Every abort or error path sets abortState to ABORT, and setAbortState
 * posts a TransactionStateChangedBusEvent whenever that flips the abortable flag. Each abort path
 * then starts a fragment from fragmentFactory whose callbacks report the outcome. An integrator
 * abort first runs the on-device card abort fragment and falls through to the gateway aborter only
 * when that fragment fails or is cancelled.
 */
package io.mpos.core.common.obfuscated;

import io.mpos.errors.ErrorType;
import io.mpos.errors.MposError;
import io.mpos.paymentdetails.PaymentDetailsScheme;
import io.mpos.shared.accessories.modules.AbstractCardProcessingModule;
import io.mpos.shared.accessories.modules.listener.GenericOperationSuccessCancelUpgradeFailureListener;
import io.mpos.shared.errors.DefaultMposError;
import io.mpos.shared.events.BusProvider;
import io.mpos.shared.events.providercomponent.TransactionStateChangedBusEvent;
import io.mpos.shared.helper.Profiler;
import io.mpos.shared.paymentdetails.DefaultPaymentDetails;
import io.mpos.shared.paymentdetails.PaymentDetailsSchemesContainer;
import io.mpos.shared.processors.TransactionProcessor;
import io.mpos.shared.provider.configuration.Configuration;
import io.mpos.shared.transactions.DefaultTransaction;
import io.mpos.shared.workflows.WorkflowInteraction;
import io.mpos.transactions.TransactionAction;
import io.mpos.transactions.TransactionState;
import io.mpos.transactions.TransactionStatus;
import io.mpos.transactions.TransactionStatusDetailsCodes;
import io.mpos.transactions.actionresponse.TransactionActionResponse;

import java.util.List;
import java.util.Locale;

public abstract class BaseTransactionWorkflow extends AbstractPaymentWorkflow implements WorkflowInteraction {
    /**
     * Set only by startDetection. notifySuccess, notifyCancel and returnFailure skip the call
     * while it is null, but notifyUpgrade calls it directly, so startDetection must have run
     * first.
     */
    private GenericOperationSuccessCancelUpgradeFailureListener<DefaultTransaction, DefaultPaymentDetails> listener;
    /**
     * Protected so subclasses can read the detection phase; in this class it changes only through
     * setState.
     */
    protected DetectCardState state = DetectCardState.WAITING_FOR_CARD;
    /**
     * NORMAL means canBeAborted is true. Abort and error paths move it to ABORT, after which
     * abort() answers TRANSACTION_NO_LONGER_ABORTABLE.
     */
    private WorkflowOutcome abortState = WorkflowOutcome.NORMAL;
    private List<PaymentDetailsScheme> schemes = PaymentDetailsSchemesContainer.getAllValidSchemes();

    /**
     * A new PaymentTextDisplayerHelperCommon is passed as the display helper, so each workflow
     * gets its own instance.
     */
    public BaseTransactionWorkflow(TransactionProcessor processor, Configuration configuration, Locale locale, DefaultTransaction transaction, TransactionStateFactory stateFactory, Profiler profiler, PaymentAccessoryOperations operations) {
        super(processor, configuration, locale, transaction, stateFactory, profiler, operations, new PaymentTextDisplayerHelperCommon());
    }

    /**
     * Called by startDetection after the listener is stored and the state is AWAITING_CARD;
     * subclasses report results through notifySuccess, notifyCancel, notifyUpgrade or
     * returnFailure.
     */
    protected abstract void awaitCard();

    public void setState(DetectCardState state) {

        this.state = state;

    }

    protected void notifyUpgrade(ContactlessLimit contactlessLimit) {

        listener.onOperationUpgrade(transaction, contactlessLimit);

    }

    /**
     * Compares canBeAborted before and after, so the bus event fires only on a real change. NORMAL
     * to ABORT posts once with false, and a second ABORT posts nothing.
     */
    public void setAbortState(WorkflowOutcome abortState) {
        boolean prevCanBeAborted = canBeAborted();
        this.abortState = abortState;

        if (prevCanBeAborted != canBeAborted()) {
            BusProvider.getInstance().post(new TransactionStateChangedBusEvent(transaction, transaction.getState(), canBeAborted()));
        }

    }

    /**
     * The reason is not forwarded; the listener receives only the transaction.
     */
    protected void notifyCancel(AbstractCardProcessingModule.CancelReason reason) {

        if (listener != null) {

            listener.onOperationCancel(transaction);

        }

    }

    /**
     * The listener is stored before awaitCard runs, so a result reported from inside awaitCard
     * reaches the caller.
     */
    public void startDetection(GenericOperationSuccessCancelUpgradeFailureListener<DefaultTransaction, DefaultPaymentDetails> listener) {

        this.listener = listener;
        transaction.propagateStateChange(TransactionState.AWAITING_CARD);
        awaitCard();
    }

    protected void notifySuccess(io.mpos.shared.paymentdetails.DefaultPaymentDetails paymentDetails) {

        if (listener != null) {

            listener.onOperationSuccess(transaction, paymentDetails);

        }

    }

    /**
     * Status and code are set first. errorTransaction then marks the workflow not abortable before
     * the superclass error handling.
     */
    protected void errorWithCode(TransactionStatusDetailsCodes code) {

        transaction.setStatus(TransactionStatus.ERROR);
        transaction.getStatusDetails().setCode(code);
        errorTransaction();

    }

    /**
     * A repeated abort while abortState is ABORT is refused through the newly stored abort
     * listener, and the running fragment is left alone. Otherwise the state flips first so
     * canBeAborted turns false. The current fragment is then stopped and the accessory modules are
     * reset before the on-device abort starts.
     */
    @Override
    public void abort(AbortListener abortListener) {

        this.abortListener = abortListener;

        if (this.abortState == WorkflowOutcome.ABORT) {
            returnAbortFailure(new DefaultMposError(ErrorType.TRANSACTION_NO_LONGER_ABORTABLE));
        } else {
            setAbortState(WorkflowOutcome.ABORT);

            if (workflowFragment != null) {
                workflowFragment.abortWorkflow();
            }
            transaction.getAccessory().resetModules();
            internalAbortTransactionTriggeredByIntegrator();

        }
    }

    /**
     * Follows the same steps as abort but skips the ABORT check and the module reset, and it does
     * not touch abortListener.
     */
    @Override
    public void abortAsResultOfAccessoryDisconnect() {

        setAbortState(WorkflowOutcome.ABORT);

        if (workflowFragment != null) {
            workflowFragment.abortWorkflow();
        }

        internalAbortTransactionAsResultOfAccessoryDisconnect();

    }

    /**
     * An existing ERROR status keeps its code; any other status becomes ERROR with
     * ABORTED_SHOPPER_ABORTED. The aborter fragment then ends in returnApproved or returnFailure.
     */
    @Override
    public void abortTransaction() {
        if (transaction.getStatus() != TransactionStatus.ERROR) {

            transaction.setStatus(TransactionStatus.ERROR);
            transaction.getStatusDetails().setCode(TransactionStatusDetailsCodes.ABORTED_SHOPPER_ABORTED);

        }
        setAbortState(WorkflowOutcome.ABORT);
        workflowFragment = fragmentFactory.createDisplayingTransactionAborter(transaction, this, transactionProcessor, new FragmentCallbacks() {
            @Override
            public void onApproved() {
                BaseTransactionWorkflow.this.returnApproved();
            }

            @Override
            public void onFailed(MposError error) {

                // An inconclusive error changes the status to INCONCLUSIVE before the error is
                // stored and reported.
                if (ErrorStatusMapper.isInconclusive(error)) {
                    transaction.setStatus(TransactionStatus.INCONCLUSIVE);
                }

                setAbortState(WorkflowOutcome.ABORT);
                transaction.setError(error);
                returnFailure(error);

            }

            @Override
            public void onCancelled() {
                // Reports whatever error is already stored on the transaction.
                BaseTransactionWorkflow.this.returnFailure(transaction.getError());
            }
        });
        workflowFragment.start();
    }

    /**
     * The status becomes ERROR with the given code, so abortTransaction() keeps both instead of
     * replacing them with ABORTED_SHOPPER_ABORTED.
     */
    @Override
    public void abortTransaction(TransactionStatusDetailsCodes code) {

        transaction.setStatus(TransactionStatus.ERROR);
        transaction.getStatusDetails().setCode(code);
        abortTransaction();

    }


    /**
     * The status becomes ABORTED. Only CARD_REMOVED and USER_CANCELED set a code; any other reason
     * leaves the previous code in place.
     */
    protected void abortForReason(AbstractCardProcessingModule.CancelReason reason) {

        transaction.setStatus(TransactionStatus.ABORTED);
        setAbortState(WorkflowOutcome.ABORT);

        if (reason == AbstractCardProcessingModule.CancelReason.CARD_REMOVED) {

            transaction.getStatusDetails().setCode(TransactionStatusDetailsCodes.ABORTED_SHOPPER_REMOVED_CARD);

        } else if (reason == AbstractCardProcessingModule.CancelReason.USER_CANCELED) {

            transaction.getStatusDetails().setCode(TransactionStatusDetailsCodes.ABORTED_SHOPPER_ABORTED);

        }

        workflowFragment = fragmentFactory.createDisplayingTransactionAborter(transaction, this, transactionProcessor, new FragmentCallbacks() {
            @Override
            public void onApproved() {
                BaseTransactionWorkflow.this.returnApproved();
            }

            @Override
            public void onFailed(MposError error) {

                if (ErrorStatusMapper.isInconclusive(error)) {
                    transaction.setStatus(TransactionStatus.INCONCLUSIVE);
                }

                setAbortState(WorkflowOutcome.ABORT);
                transaction.setError(error);
                returnFailure(error);

            }

            // Unlike abortTransaction, a cancelled aborter here ends as a cancel to the listener,
            // not as a failure.
            @Override
            public void onCancelled() {
                BaseTransactionWorkflow.this.notifyCancel(reason);
            }
        });
        workflowFragment.start();

    }

    /**
     * True only while abortState is NORMAL; this is the flag carried by
     * TransactionStateChangedBusEvent.
     */
    @Override
    public boolean canBeAborted() {

        return this.abortState == WorkflowOutcome.NORMAL;

    }


    /**
     * The modules receive the action first, then the running fragment if there is one.
     */
    @Override
    public void continueWithAction(TransactionAction action, TransactionActionResponse response) {

        internalDistributeToModules(action, response);

        if (workflowFragment != null) {
            workflowFragment.continueWithAction(action, response);
        }

    }

    /**
     * Marks the workflow not abortable before the superclass error handling, so a later abort() is
     * refused.
     */
    @Override
    public void errorTransaction() {

        this.setAbortState(WorkflowOutcome.ABORT);
        super.errorTransaction();

    }

    /**
     * Integrator aborts always start on the device.
     */
    @Override
    public void internalAbortTransactionTriggeredByIntegrator() {

        internalAbortTransactionTriggeredByIntegrator_onDevice();

    }

    /**
     * Sets ABORTED with ABORTED_MERCHANT_ABORTED. On approval, the listener sees approval and the
     * abort listener gets TRANSACTION_SESSION_EXPIRED, so the abort counts as failed. On failure,
     * both listeners get the error. On cancellation, the listener gets TRANSACTION_ABORTED and the
     * abort listener gets success.
     */
    @Override
    public void internalAbortTransactionTriggeredByIntegrator_atGateway() {

        transaction.setStatus(TransactionStatus.ABORTED);
        transaction.getStatusDetails().setCode(TransactionStatusDetailsCodes.ABORTED_MERCHANT_ABORTED);

        workflowFragment = fragmentFactory.createDisplayingTransactionAborter(transaction, this, transactionProcessor, new FragmentCallbacks() {
            @Override
            public void onApproved() {
                BaseTransactionWorkflow.this.returnApproved();
                BaseTransactionWorkflow.this.returnAbortFailure(new DefaultMposError(ErrorType.TRANSACTION_SESSION_EXPIRED));
            }

            @Override
            public void onFailed(MposError error) {

                if (ErrorStatusMapper.isInconclusive(error)) {
                    transaction.setStatus(TransactionStatus.INCONCLUSIVE);
                }

                setAbortState(WorkflowOutcome.ABORT);
                transaction.setError(error);

                returnAbortFailure(error);
                returnFailure(error);

            }

            @Override
            public void onCancelled() {
                returnFailure(new DefaultMposError(ErrorType.TRANSACTION_ABORTED));
                returnAbortSuccess();
            }
        });

        workflowFragment.start();
    }

    /**
     * Only onFailed and onCancelled are overridden, and both escalate to the gateway aborter; any
     * other outcome of the card abort fragment uses the FragmentCallbacks defaults.
     */
    @Override
    protected void internalAbortTransactionTriggeredByIntegrator_onDevice() {

        workflowFragment = fragmentFactory.createCardAbortState(transaction, this, new FragmentCallbacks() {
            @Override
            public void onFailed(MposError error) {
                internalAbortTransactionTriggeredByIntegrator_atGateway();
            }

            @Override
            public void onCancelled() {
                internalAbortTransactionTriggeredByIntegrator_atGateway();
            }
        });

        workflowFragment.start();

    }

    /**
     * Abort results are dropped while abortListener is null; in this class only abort() assigns
     * it.
     */
    @Override
    protected void returnAbortFailure(MposError mposError) {

        if (abortListener != null) {
            abortListener.failure(mposError);
        }

    }

    @Override
    public void returnAbortSuccess() {

        if (abortListener != null) {
            abortListener.success();
        }

    }

    /**
     * Dropped without notice when startDetection has not stored a listener.
     */
    @Override
    public void returnFailure(MposError error) {

        if (listener != null) {
            listener.onOperationFailure(transaction, error);
        }

    }

}
