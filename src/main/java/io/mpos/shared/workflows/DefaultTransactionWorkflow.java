/*
 * Chooses how a card-present transaction is read and hands it to an injected payment workflow.
 * start stores the transaction and listener, then internalStart rejects refunds the accessory
 * cannot do, sends manual entry straight on, starts contactless directly when allowed, or runs
 * card detection first. Detection and the direct contactless paths all end in
 * step2_startTransactionBasedOnCard, which merges the chosen payment details into the
 * transaction's own and starts a PaymentWorkflow from the provider. Callbacks from that workflow
 * either report the final outcome through the inherited return methods or loop back into
 * detection, a new card or a start-over evaluation.
 */
package io.mpos.shared.workflows;

import io.mpos.accessories.payment.PaymentAccessoryFeatures;
import io.mpos.core.common.obfuscated.AbstractTransactionWorkflow;
import io.mpos.core.common.obfuscated.ContactlessLimit;
import io.mpos.core.common.obfuscated.DetectCardState;
import io.mpos.core.common.obfuscated.DetectCardWorkflow;
import io.mpos.core.common.obfuscated.NoOpTransactionListener;
import io.mpos.core.common.obfuscated.PaymentWorkflow;
import io.mpos.core.common.obfuscated.TransactionStateFactory;
import io.mpos.errors.ErrorType;
import io.mpos.errors.MposError;
import io.mpos.logger.Log;
import io.mpos.paymentdetails.PaymentDetails;
import io.mpos.paymentdetails.PaymentDetailsSource;
import io.mpos.platform.AbstractImageHelper;
import io.mpos.provider.listener.TransactionListener;
import io.mpos.shared.accessories.PaymentAccessoryRequirement;
import io.mpos.shared.accessories.modules.listener.GenericOperationSuccessCancelUpgradeFailureListener;
import io.mpos.shared.accessories.payment.AbstractPaymentAccessory;
import io.mpos.shared.errors.DefaultMposError;
import io.mpos.shared.helper.Profiler;
import io.mpos.shared.paymentdetails.DefaultPaymentDetails;
import io.mpos.shared.processors.TransactionProcessor;
import io.mpos.shared.provider.DefaultProvider;
import io.mpos.shared.provider.ProcessingOptions;
import io.mpos.shared.provider.ProcessingOptionsContainer;
import io.mpos.shared.provider.configuration.Configuration;
import io.mpos.shared.transactions.DefaultTransaction;
import io.mpos.transactions.Transaction;
import io.mpos.transactions.TransactionAction;
import io.mpos.transactions.TransactionMode;
import io.mpos.transactions.TransactionStatus;
import io.mpos.transactions.TransactionStatusDetailsCodes;
import io.mpos.transactions.TransactionType;
import io.mpos.transactions.actionsupport.TransactionActionSupport;

import java.util.Locale;

import javax.inject.Inject;
import javax.inject.Provider;

/**
 * Default workflow which derives from contact in conjunction with contactless availability, which workflow will be executed.
 * <br><br>
 * <b>For internal use - changing something here may have negative consequences on the proper functioning of the mPOS SDK!</b>
 */
public class DefaultTransactionWorkflow extends AbstractTransactionWorkflow {

    private final String TAG = "DefaultTransactionWorkflow";

    /**
     * Kept as a Provider so step2_startTransactionBasedOnCard calls get() on every pass, including
     * repeats after an alternative card, a fallback or a start-over, instead of reusing one
     * workflow fixed at construction.
     */
    private final Provider<PaymentWorkflow> workflowProvider;

    @Inject
    public DefaultTransactionWorkflow(TransactionProcessor transactionProcessor,
                                      Configuration configuration,
                                      Locale locale,
                                      TransactionStateFactory fragmentFactory,
                                      AbstractImageHelper imageHelper,
                                      Provider<PaymentWorkflow> workflowProvider,
                                      Profiler profiler) {
        // The base class keeps these values; the steps below read its transactionProcessor,
        // configuration, locale and fragmentFactory fields.
        super(transactionProcessor, configuration, locale, fragmentFactory, imageHelper, profiler);

        this.workflowProvider = workflowProvider;
    }


    private void internalStart() {
        // Checked before anything else so an unsupported card-present refund fails without any
        // card interaction.
        boolean hasRefund = transaction.getAccessory().getPaymentAccessoryFeatures().contains(PaymentAccessoryFeatures.REFUND);
        if (transaction.getType() == TransactionType.REFUND) {
            if (!hasRefund) {
                returnTransactionFailure(new DefaultMposError(ErrorType.ACCESSORY_ERROR, "This accessory does not support card present refunds."));
                return;
            }
        }


        // build detect card state from config
        ProcessingOptionsContainer container = this.configuration.getProcessingOptionsContainer();
        // Contactless counts as allowed if either contactless source, chip or magstripe, is
        // allowed by the configuration.
        boolean allowsNfcCards = container.isSourceAllowed(PaymentDetailsSource.NFC_ICC) || container.isSourceAllowed(PaymentDetailsSource.NFC_MAGSTRIPE);
        boolean isOnline = transaction.getMode() == TransactionMode.ONLINE;
        boolean accessorySupportsNfc = transaction.getAccessory().getPaymentAccessoryFeatures().contains(PaymentAccessoryFeatures.NFC);
        boolean isManualTransaction = transaction.getPaymentDetails().getSource() == PaymentDetailsSource.MANUAL;


        // Manual entry skips both contactless and card detection.
        if (isManualTransaction) {
            // Fresh details carrying only the MANUAL source; step2 merges them into the
            // transaction's own payment details.
            DefaultPaymentDetails manualPaymentDetails = new DefaultPaymentDetails();
            manualPaymentDetails.setSource(PaymentDetailsSource.MANUAL);
            step2_startTransactionBasedOnCard(manualPaymentDetails);
            return;
        }

        DetectCardState state;
        // All three must hold: e.g. an online transaction with NFC allowed and an accessory with
        // the NFC feature; an offline one, or an accessory without NFC, falls to the plain waiting
        // state.
        if (allowsNfcCards && accessorySupportsNfc && isOnline) {
            // Contactless starts at once unless the upgrade screen is enabled and manual NFC
            // activation is required; only when both hold does detection run in the
            // upgrade-allowing state.
            if (!DefaultProvider.getProviderLocalConfiguration().isShowNFCUpgradeScreen() || !isManualNfcActivationRequired()) {
                step2_startNFCTransaction();
                return;
            } else {
                state = DetectCardState.WAITING_FOR_CARD_ALLOW_CONTACTLESS_UPGRADE;
            }
        } else {
            state = DetectCardState.WAITING_FOR_CARD;
        }

        step1_detectCardWithState(state);
    }

    private boolean isManualNfcActivationRequired() {
        AbstractPaymentAccessory accessory = getTransaction().getAccessory();
        ProcessingOptionsContainer container = this.configuration.getProcessingOptionsContainer();
        // True only when the accessory lists MANUAL_NFC_ACTIVATION and the configuration also
        // lists the NFC_ENABLE_REQUIRES_INTERACTION behavior.
        return accessory.getPaymentAccessoryRequirements().contains(PaymentAccessoryRequirement.MANUAL_NFC_ACTIVATION) &&
                container.getAccessoryBehaviors().contains(ProcessingOptions.Behavior.NFC_ENABLE_REQUIRES_INTERACTION);
    }


    private void resetPaymentDetailsSource() {
        // The cast expects the transaction's details to be DefaultPaymentDetails; setting UNKNOWN
        // drops the source of an earlier read before a new detection or start-over.
        DefaultPaymentDetails paymentDetails = (DefaultPaymentDetails) getTransaction().getPaymentDetails();
        paymentDetails.setSource(PaymentDetailsSource.UNKNOWN);
    }



    /**
     * Decides how to restart when the payment workflow asks to start over. Only an earlier
     * contactless read gets special handling: its source is cleared, and on accessories with
     * CONTACTLESS_ONLY_WORKAROUND detection restarts in the plain waiting state unless the
     * interface-switch behavior is configured, in which case the full internalStart decision runs
     * again. Every other case reruns internalStart.
     */
    private void startOverWithEvaluation() {
        AbstractPaymentAccessory accessory = getTransaction().getAccessory();
        ProcessingOptionsContainer container = this.configuration.getProcessingOptionsContainer();
        // Read before resetPaymentDetailsSource, which overwrites it.
        PaymentDetailsSource source = getTransaction().getPaymentDetails().getSource();

        boolean wasNfcTransaction = source == PaymentDetailsSource.NFC_ICC || source == PaymentDetailsSource.NFC_MAGSTRIPE;

        if (wasNfcTransaction) {

            resetPaymentDetailsSource();

            boolean hasWorkaroundRequirement = accessory.getPaymentAccessoryRequirements().contains(PaymentAccessoryRequirement.CONTACTLESS_ONLY_WORKAROUND);
            if (hasWorkaroundRequirement) {
                boolean startOverWithoutCardDetection = container.getAccessoryBehaviors().contains(ProcessingOptions.Behavior.NFC_DISABLE_USE_OF_INTERFACE_SWITCH_INSTEAD_OF_TRY_OTHER_CARD);
                if (startOverWithoutCardDetection) {
                    internalStart();
                } else {
                    // Goes to detection directly rather than through internalStart, so contactless
                    // is not started again without a card being detected.
                    step1_detectCardWithState(DetectCardState.WAITING_FOR_CARD);
                }
            } else {
                // no workaround required
                internalStart();
            }

        } else {
            internalStart();
        }
    }

    /**
     * Runs card detection in the given state: success continues in step2 with the detected
     * details, an upgrade starts contactless, and cancel or failure ends the transaction.
     */
    private void step1_detectCardWithState(DetectCardState state) {
        Log.i(TAG, "starting resolve card workflow with state: " + state);
        // Only these waiting and insert states clear the source; any other state passed in, such
        // as one from onTransactionFallback, keeps the current source.
        if (state == DetectCardState.WAITING_FOR_CARD ||
                state == DetectCardState.WAITING_FOR_CARD_ALLOW_CONTACTLESS_UPGRADE ||
                state == DetectCardState.WAITING_FOR_CARD_ICC_ONLY ||
                state == DetectCardState.INSERT_REQUIRED) {
            resetPaymentDetailsSource();
        }

        // A new detection workflow is built on every call, bound to the current transaction.
        DetectCardWorkflow workflow = new DetectCardWorkflow(transactionProcessor, configuration, locale, transaction, fragmentFactory, getProfiler());
        workflow.setState(state);

        // Registered with the inherited abort handling before detection starts; unlike step2, null
        // is passed as the second argument.
        updateAbortInteractionWorkflows(workflow, null);
        workflow.startDetection(new GenericOperationSuccessCancelUpgradeFailureListener<DefaultTransaction, DefaultPaymentDetails>() {
            @Override
            public void onOperationCancel(DefaultTransaction target) {
                returnTransactionAbort();
            }

            @Override
            public void onOperationFailure(DefaultTransaction target, MposError error) {
                returnTransactionFailure(error);
            }

            @Override
            public void onOperationSuccess(DefaultTransaction target, DefaultPaymentDetails result) {
                 DefaultTransactionWorkflow.this.step2_startTransactionBasedOnCard(result);
            }

            @Override
            public void onOperationUpgrade(DefaultTransaction target, ContactlessLimit limit) {
                // CONTACTLESS starts a normal contactless read, CONTACTLESS_CVM_LIMIT_ZERO one
                // with a forced zero CVM limit; any other value is only logged and neither
                // continues nor ends the transaction here.
                if (limit == ContactlessLimit.CONTACTLESS) {
                    step2_startNFCTransaction();
                } else if (limit == ContactlessLimit.CONTACTLESS_CVM_LIMIT_ZERO) {
                    step2_startNFCTransactionCvmLimitZero();
                } else {
                    Log.e(TAG, "got upgrade from detect card without target");
                }
            }
        });
    }

    private void step2_startNFCTransaction() {
        DefaultPaymentDetails paymentDetails = new DefaultPaymentDetails();
        paymentDetails.setSource(PaymentDetailsSource.NFC_ICC);
        step2_startTransactionBasedOnCard(paymentDetails);
    }

    private void step2_startNFCTransactionCvmLimitZero() {
        DefaultPaymentDetails paymentDetails = new DefaultPaymentDetails();
        paymentDetails.setSource(PaymentDetailsSource.NFC_ICC);
        // Only difference from step2_startNFCTransaction: the zero CVM limit is forced on the
        // details before the merge.
        paymentDetails.setForceZeroCvmLimit(true);
        step2_startTransactionBasedOnCard(paymentDetails);
    }

    /**
     * Merges the given details into the transaction's own details object, so the transaction keeps
     * that object while its source and flags change, then starts a payment workflow whose
     * callbacks report the outcome or loop back into this class.
     */
    private void step2_startTransactionBasedOnCard(DefaultPaymentDetails paymentDetails) {
        Log.i(TAG, "starting payment workflow after card detection");

        DefaultPaymentDetails transactionPaymentDetails = (DefaultPaymentDetails) getTransaction().getPaymentDetails();
        transactionPaymentDetails.applyOtherPaymentDetails(paymentDetails);

        // obtain the payment workflow from the provider and start it
        PaymentWorkflow paymentWorkflow = this.workflowProvider.get();
        // With no workflow, the transaction is marked ERROR with the terminal error code before
        // the failure is reported.
        if (paymentWorkflow == null) {
            transaction.setStatus(TransactionStatus.ERROR);
            transaction.getStatusDetails().setCode(TransactionStatusDetailsCodes.ERROR_TERMINAL_ERROR);
            returnTransactionFailure(new DefaultMposError(ErrorType.INTERNAL_INCONSISTENCY, "no appropriate payment workflow found."));
            return;
        }

        // Here the payment workflow is passed in both positions of the inherited abort
        // registration.
        updateAbortInteractionWorkflows(paymentWorkflow, paymentWorkflow);
        paymentWorkflow.start(new NoOpTransactionListener() {
            @Override
            public void onTransactionAborted(Transaction transaction) {
                returnTransactionAbort();
            }

            @Override
            public void onTransactionActionRequired(Transaction target, TransactionAction action, TransactionActionSupport actionSupport) {
                returnTransactionActionRequired(action, actionSupport);
            }

            @Override
            public void onTransactionAlternativeCardPresented(PaymentDetails paymentDetails) {
                // A new card re-enters step2 with its details; the cast expects
                // DefaultPaymentDetails.
                step2_startTransactionBasedOnCard((DefaultPaymentDetails) paymentDetails);
            }

            @Override
            public void onTransactionApproved(Transaction transaction) {
                returnTransactionApproval();
            }

            @Override
            public void onTransactionDeclined(Transaction target) {
                // A decline whose status is ERROR is reported as a SERVER_UNAVAILABLE failure
                // instead of a decline.
                if (target.getStatus() == TransactionStatus.ERROR) {
                    // a declined transaction in error state means online authorization was not possible
                    DefaultMposError error = new DefaultMposError(ErrorType.SERVER_UNAVAILABLE, "Processing gateway was not able to go online for online authorization");
                    returnTransactionFailure(error);
                } else {
                    returnTransactionDecline();
                }
            }

            @Override
            public void onTransactionFailure(Transaction target, MposError error) {
                String message = "internal payment workflow returned failure " + error;
                returnTransactionFailure(error);
            }

            @Override
            public void onTransactionFallback(Transaction target, DetectCardState state) {
                // The payment workflow picks the detection state; step1 clears the source only for
                // the waiting and insert states.
                step1_detectCardWithState(state);
            }

            @Override
            public void onTransactionStartOver(Transaction target) {
                startOverWithEvaluation();
            }
        });
    }

    @Override
    public void start(DefaultTransaction transaction, TransactionListener listener) {
        // Transaction and listener must be set before internalStart, since every step and callback
        // reads them from the base class.
        setTransaction(transaction);
        setTransactionListener(listener);
        internalStart();
    }

    public interface TransactionPaymentWorkflowProvider {
        PaymentWorkflow provide(TransactionProcessor transactionProcessor, Configuration configuration, Locale locale, DefaultTransaction transaction, TransactionStateFactory fragmentFactory, AbstractImageHelper imageHelper);
    }
}
