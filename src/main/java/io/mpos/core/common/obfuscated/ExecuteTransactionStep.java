/*
 * Runs a registered transaction on the provider with a given accessory and reports one
 * ExecuteTransactionResult when it ends. start attaches two listeners to the provider and then
 * starts the transaction. While it runs, the component listener mirrors provider state and display
 * text into the context's processor, and the transaction listener turns the ending callbacks into
 * a single completion. Every completion path calls teardown first, which detaches both listeners
 * and clears the transaction and abort flag, so the step can be started again. requestAbort
 * forwards one abort to the provider, and the answer comes back through the same transaction
 * listener.
 */
package io.mpos.core.common.obfuscated;

import io.mpos.accessories.Accessory;
import io.mpos.accessories.displayupdate.DisplayUpdateSupport;
import io.mpos.accessories.displayupdate.DisplayUpdateType;
import io.mpos.errors.MposError;
import io.mpos.provider.Provider;
import io.mpos.provider.listener.DefaultProviderComponentListener;
import io.mpos.provider.listener.ProviderComponentListener;
import io.mpos.provider.listener.TransactionListener;
import io.mpos.transactionprovider.TransactionProcessDetailsState;
import io.mpos.transactionprovider.TransactionProcessDetailsStateDetails;
import io.mpos.transactions.Transaction;
import io.mpos.transactions.TransactionAction;
import io.mpos.transactions.TransactionState;
import io.mpos.transactions.TransactionStatus;
import io.mpos.transactions.TransactionStatusDetailsCodes;
import io.mpos.transactions.actionsupport.TransactionActionSupport;

public class ExecuteTransactionStep extends AbstractProcessStep2 implements Abortable {

    private final Provider provider;
    private final ProviderComponentListener providerComponentListener;
    /**
     * Set in start and called once per run, from completeWithSuccess or completeWithFailure.
     * teardown does not clear it.
     */
    private StepCompletionListener<ExecuteTransactionResult> completionListener;
    /**
     * Non-null only between start and teardown. canBeAborted and requestAbort read it.
     */
    private Transaction transaction;
    /**
     * Set by the first accepted abort, so later requests return false until teardown resets it.
     */
    private boolean aborting;

    private final TransactionListener transactionListener = new TransactionListener() {
        @Override
        public void onTransactionAbortFailure(final Transaction transaction, final MposError error) {
            // A failed abort ends the step as FAILED with the provider's error.
            completeWithFailure(transaction, error);
        }

        // Nothing completes here. The step ends when onTransactionAborted or
        // onTransactionAbortFailure arrives.
        @Override
        public void onTransactionAbortSuccess(final Transaction transaction) {
        }

        @Override
        public void onTransactionAborted(final Transaction transaction) {
            // An aborted transaction is reported with SUCCESS, just like approval and decline. The
            // result's transaction carries the actual outcome in its status.
            completeWithSuccess(transaction);
        }

        // Action requests are ignored by this step, and nothing is reported for them.
        @Override
        public void onTransactionActionRequired(final Transaction transaction, final TransactionAction transactionAction, final TransactionActionSupport support) {
        }

        @Override
        public void onTransactionApproved(final Transaction transaction) {
            completeWithSuccess(transaction);
        }

        @Override
        public void onTransactionDeclined(final Transaction transaction) {
            completeWithSuccess(transaction);
        }

        @Override
        public void onTransactionFailure(final Transaction transaction, final MposError error) {
            completeWithFailure(transaction, error);
        }
    };

    /**
     * teardown runs before the completion listener is called. The listener therefore finds the
     * provider listeners detached and the step reset, and it can start the step again.
     */
    private void completeWithSuccess(final Transaction transaction) {
        logger.logTransactionStatus("completedSuccess", transaction);
        teardown();
        completionListener.completed(new ExecuteTransactionResult(StepStatus.SUCCESS, transaction));
    }

    private void startTransaction(final Transaction transaction, final Accessory processingAccessory) {
        logger.formatTransactionStatus("startTransaction", transaction);
        provider.startTransaction(transaction, processingAccessory);
    }

    private void completeWithFailure(final Transaction transaction, final MposError error) {
        logger.logTransactionStatusError("completedFailed", transaction, error);
        teardown();
        completionListener.completed(new ExecuteTransactionResult(StepStatus.FAILED, transaction, error));
    }


    @Override
    protected void teardown() {
        super.teardown();
        this.transaction = null;
        this.aborting = false;
        // These removals pair with the additions in start. Without them, later provider callbacks
        // would still reach this step.
        provider.removeProviderComponentListener(providerComponentListener);
        provider.removeTransactionListener(transactionListener);
    }

    public ExecuteTransactionStep(final Provider provider, final StepContext context) {
        super("ExecuteTransactionStep", context);
        this.provider = provider;
        // Built in the constructor because it closes over the context parameter.
        providerComponentListener = new DefaultProviderComponentListener() {
            @Override
            public void onDisplayUpdate(final String[] arguments, final DisplayUpdateType updateType, final DisplayUpdateSupport support) {
                // Forwards display text only while the processor's current details are one of
                // these five processing values. It keeps those details and replaces only their
                // arguments, using the lines formatted by DetailsTextHelper. In any other state,
                // for example APPROVED, the display update is dropped.
                switch (context.getProcessor().getDetails().getStateDetails()) {
                    case PROCESSING_WAITING_FOR_ADDRESS_INPUT:
                    case PROCESSING_WAITING_FOR_CARD_DATA_INPUT:
                    case PROCESSING_WAITING_FOR_CARD_PRESENTATION:
                    case PROCESSING:
                    case PROCESSING_COMPLETED:
                        context.getProcessor().updateStateDetailsWithArguments(context.getProcessor().getDetails().getStateDetails(), DetailsTextHelper.formatLines(arguments));
                        break;
                    default:
                        // ignore other details
                }
            }

            @Override
            public void onTransactionStateChange(final Transaction transaction, final TransactionState state, final boolean isConstrained) {
                TransactionProcessDetailsState outputState = null;
                TransactionProcessDetailsStateDetails outputStateDetails = null;
                // Maps the provider's TransactionState to a process state and details pair. For
                // example, AWAITING_COMPLETION gives PROCESSING with PROCESSING_COMPLETED, and any
                // state not listed gives PROCESSING with PROCESSING.
                switch (state) {
                    case AWAITING_CARD:
                        outputState = TransactionProcessDetailsState.WAITING_FOR_CARD_PRESENTATION;
                        outputStateDetails = TransactionProcessDetailsStateDetails.PROCESSING_WAITING_FOR_CARD_PRESENTATION;
                        break;
                    case AWAITING_CARD_DATA_INPUT:
                        outputState = TransactionProcessDetailsState.WAITING_FOR_CARD_DATA_INPUT;
                        outputStateDetails = TransactionProcessDetailsStateDetails.PROCESSING_WAITING_FOR_CARD_DATA_INPUT;
                        break;
                    case AWAITING_ADDRESS_INPUT:
                        outputState = TransactionProcessDetailsState.WAITING_FOR_ADDRESS_INPUT;
                        outputStateDetails = TransactionProcessDetailsStateDetails.PROCESSING_WAITING_FOR_ADDRESS_INPUT;
                        break;
                    case AWAITING_COMPLETION:
                        outputState = io.mpos.transactionprovider.TransactionProcessDetailsState.PROCESSING;
                        outputStateDetails = TransactionProcessDetailsStateDetails.PROCESSING_COMPLETED;
                        break;
                    case ENDED:
                        // For ENDED, the pair comes from the transaction's status. An approved
                        // transaction whose status details code is APPROVED_PARTIALLY gets
                        // APPROVED_PARTIALLY details. A status outside the six checked leaves both
                        // values null, and they are passed on as null.
                        if (TransactionStatus.APPROVED.equals(transaction.getStatus())) {
                            outputState = TransactionProcessDetailsState.APPROVED;
                            outputStateDetails = TransactionProcessDetailsStateDetails.APPROVED;
                            if (transaction.getStatusDetails().getCode() == TransactionStatusDetailsCodes.APPROVED_PARTIALLY) {
                                outputStateDetails = TransactionProcessDetailsStateDetails.APPROVED_PARTIALLY;
                            }
                        } else if (TransactionStatus.ACCEPTED.equals(transaction.getStatus())) {
                            outputState = TransactionProcessDetailsState.ACCEPTED;
                            outputStateDetails = TransactionProcessDetailsStateDetails.ACCEPTED;
                        } else if (TransactionStatus.DECLINED.equals(transaction.getStatus())) {
                            outputState = TransactionProcessDetailsState.DECLINED;
                            outputStateDetails = TransactionProcessDetailsStateDetails.DECLINED;
                        } else if (TransactionStatus.ABORTED.equals(transaction.getStatus())) {
                            outputState = TransactionProcessDetailsState.ABORTED;
                            outputStateDetails = TransactionProcessDetailsStateDetails.ABORTED;
                        } else if (TransactionStatus.ERROR.equals(transaction.getStatus())) {
                            outputState = TransactionProcessDetailsState.FAILED;
                            outputStateDetails = TransactionProcessDetailsStateDetails.FAILED;
                        } else if (TransactionStatus.INCONCLUSIVE.equals(transaction.getStatus())) {
                            outputState = TransactionProcessDetailsState.INCONCLUSIVE;
                            outputStateDetails = TransactionProcessDetailsStateDetails.INCONCLUSIVE;
                        }
                        break;
                    default:
                        outputState = TransactionProcessDetailsState.PROCESSING;
                        outputStateDetails = TransactionProcessDetailsStateDetails.PROCESSING;
                        break;
                }

                // The transaction is set on the processor before the state update, so anything
                // reacting to the update sees this transaction.
                context.getProcessor().setTransaction(transaction);
                context.getProcessor().updateState(outputState, outputStateDetails);
            }
        };
    }

    public void start(final Transaction transaction, final Accessory processingAccessory, final StepCompletionListener<ExecuteTransactionResult> completionListener) {
        super.start();
        this.completionListener = completionListener;
        this.transaction = transaction;
        // Listeners are attached before the transaction starts, so no early callback from the
        // provider is lost.
        provider.addTransactionListener(transactionListener);
        provider.addProviderComponentListener(providerComponentListener);
        startTransaction(transaction, processingAccessory);
    }

    @Override
    public boolean canBeAborted() {
        // False before start and after teardown, because transaction is null then. Otherwise the
        // transaction itself decides.
        return transaction != null && transaction.canBeAborted();
    }

    @Override
    public boolean requestAbort() {

        // Only the first abort request of a run reaches the provider, and repeats return false.
        // The provider answers through onTransactionAborted, which completes as SUCCESS, or
        // onTransactionAbortFailure, which completes as FAILED.
        if(aborting){
            return false;
        }

        if(canBeAborted()) {
            aborting = true;
            provider.abortTransaction(transaction);
            return true;
        }

        return false;
    }

    @Override
    public String toString() {
        return "ExecuteTransactionStep{" +
                "provider=" + provider +
                ", providerComponentListener=" + providerComponentListener +
                ", listener=" + completionListener +
                ", transactionListener=" + transactionListener +
                '}';
    }

    /**
     * Carries the step status and the transaction. The three-argument constructor also sets the
     * error, while the two-argument one leaves error unset. state and error are inherited fields.
     */
    public static class ExecuteTransactionResult extends StepResult {
        private Transaction transaction;

        public ExecuteTransactionResult(final StepStatus state, final Transaction transaction) {
            this.state = state;
            this.transaction = transaction;
        }

        public ExecuteTransactionResult(final StepStatus state, final Transaction transaction, final MposError error) {
            this.state = state;
            this.transaction = transaction;
            this.error = error;
        }

        public Transaction getTransaction() {
            return transaction;
        }
    }

}
