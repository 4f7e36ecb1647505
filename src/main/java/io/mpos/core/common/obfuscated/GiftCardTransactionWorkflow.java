/*
 * Runs a gift-card payment on a payment accessory as a chain of callbacks. After a configured
 * delay it prompts for a swipe and reads the magstripe, accepting only cards whose account number
 * maps to the VALUE_LINK scheme and re-prompting otherwise; opting out of the swipe switches to
 * manual card-number entry. CHARGE and CASHOUT then ask for up to eight digits, stored as the
 * security code, before an execute fragment submits the transaction. The fragment's outcome picks
 * a status screen, and that screen's display result ends the workflow. Each step propagates a
 * TransactionState on the shared transaction before waiting on the accessory.
 */
package io.mpos.core.common.obfuscated;

import bolts.Task;

import io.mpos.accessories.Accessory;
import io.mpos.accessories.components.AccessoryComponentType;
import io.mpos.accessories.components.interaction.AbortReason;
import io.mpos.accessories.components.interaction.AskForCardDataListener;
import io.mpos.accessories.components.interaction.AskForNumberListener;
import io.mpos.accessories.components.interaction.CardData;
import io.mpos.accessories.components.interaction.CardDataPrompt;
import io.mpos.accessories.components.interaction.DefaultCardData;
import io.mpos.accessories.components.interaction.InteractionComponent;
import io.mpos.accessories.components.interaction.InteractionPrompt;
import io.mpos.accessories.components.interaction.parameters.AskForCardDataParameters;
import io.mpos.accessories.components.interaction.parameters.AskForNumberInteractionParameters;
import io.mpos.accessories.payment.PaymentAccessory;
import io.mpos.errors.MposError;
import io.mpos.logger.Log;
import io.mpos.paymentdetails.PaymentDetailsScheme;
import io.mpos.paymentdetails.PaymentDetailsSource;
import io.mpos.shared.accessories.ProcessingOnDeviceMeasurement;
import io.mpos.shared.accessories.modules.AbstractCardProcessingModule;
import io.mpos.shared.accessories.modules.listener.CardProcessingDetectCardListener;
import io.mpos.shared.accessories.modules.listener.GenericOperationSuccessFailureListenerFactory;
import io.mpos.shared.config.DelayConfig;
import io.mpos.shared.helper.Profiler;
import io.mpos.shared.localization.LocalizationPrompt;
import io.mpos.shared.paymentdetails.DefaultPaymentDetails;
import io.mpos.shared.paymentdetails.MagstripeInformation;
import io.mpos.shared.paymentdetails.PaymentDetailsCustomerVerificationDetailed;
import io.mpos.shared.paymentdetails.PaymentDetailsMagstripeWrapper;
import io.mpos.shared.paymentdetails.PaymentDetailsManualInputWrapper;
import io.mpos.shared.paymentdetails.PaymentDetailsSchemesContainer;
import io.mpos.shared.processors.TransactionProcessor;
import io.mpos.shared.provider.CardHelper;
import io.mpos.shared.provider.configuration.Configuration;
import io.mpos.shared.transactions.CurrencyWrapper;
import io.mpos.shared.transactions.DefaultTransaction;
import io.mpos.shared.workflows.PaymentWorkflowState;
import io.mpos.transactions.Currency;
import io.mpos.transactions.Transaction;
import io.mpos.transactions.TransactionState;
import io.mpos.transactions.TransactionStatus;
import io.mpos.transactions.TransactionStatusDetailsCodes;
import io.mpos.transactions.TransactionWorkflowType;

import java.math.BigDecimal;
import java.util.EnumSet;
import java.util.Locale;

import javax.inject.Inject;

public class GiftCardTransactionWorkflow extends AbstractPaymentWorkflow{

    private final byte typeCode = (byte) 0x01;
    /**
     * Upper bound for digits typed at the EAN prompt; the lower bound there is 1.
     */
    private final byte maxDigits = (byte) 8;
    /**
     * Label passed to each on-device processing measurement begun in this class.
     */
    private final String workflowName = "GiftCardTransactionWorkflow";
    private final String tag = GiftCardTransactionWorkflow.class.getSimpleName();

    /**
     * Kept here as well as in the base class because prompt amounts are formatted with this
     * locale.
     */
    private final Locale locale;
    private final ComponentLogger logger = new ComponentLogger(tag);
    /**
     * Supplies the wait applied before each card prompt is shown.
     */
    private final DelayConfig delayConfig;

    /**
     * Every dependency except the delay configuration goes to the base class.
     */
    @Inject
    public GiftCardTransactionWorkflow(TransactionProcessor transactionProcessor, Configuration configuration,
                                       Locale locale, DefaultTransaction transaction,
                                       TransactionStateFactory helper, Profiler profiler,
                                       PaymentAccessoryOperations processingState, PaymentAccessoryDisplay workflowState,
                                       DelayConfig delayConfig) {
        super(transactionProcessor, configuration, locale, transaction, helper, profiler, processingState, workflowState);

        this.locale = locale;
        this.delayConfig = delayConfig;
    }

    /**
     * Marks the transaction as awaiting a card and shows the given prompt with the transaction's
     * type, workflow, amount and currency. A successful display starts magstripe detection and a
     * failed one errors the transaction. Returns null only to satisfy the task continuation that
     * calls it.
     */
    private Object displayPrompt(final PaymentAccessory paymentAccessory, final LocalizationPrompt localizationPrompt,
                                 final String[] promptArgs, final Task<Void> preTask) throws Exception {
        transaction.propagateStateChange(TransactionState.AWAITING_CARD);
        paymentTextDisplayerHelper.showWorkflowPrompt(paymentAccessory,
                GenericOperationSuccessFailureListenerFactory.genericOperationSuccessFailureListener(this::onCardDisplayPrompt, this::onCardDisplayError),
                localizationPrompt, transaction.getType(), transaction.getWorkflow(),
                transaction.getAmount(), transaction.getCurrency(), promptArgs);
        return null;
    }

    /**
     * Runs when the approved-status screen cannot be shown, and ends the workflow as a failure
     * carrying the error stored on the transaction.
     */
    private void onDisplayFailure(Accessory accessory, MposError mposError) {
        returnFailure(transaction.getError());
    }

    /**
     * Runs once the approved-status screen has been shown, and ends the workflow as approved.
     */
    private void onDisplayApproved(Accessory accessory, LocalizationPrompt localizationPrompt) {
        returnApproved();
    }

    /**
     * Turns manually keyed card data into VALUE_LINK payment details with a manual source and no
     * cardholder verification. Only the SRED data, KSN and masked PAN are copied into a fresh
     * card-data object.
     */
    private void handleCardData(final CardData cardData) {
        DefaultPaymentDetails paymentDetails = new DefaultPaymentDetails();
        paymentDetails.setWorkflowType(TransactionWorkflowType.GIFT_CARD);
        paymentDetails.setScheme(PaymentDetailsScheme.VALUE_LINK);
        paymentDetails.setSource(PaymentDetailsSource.MANUAL);
        paymentDetails.setCustomerVerificationDetailed(PaymentDetailsCustomerVerificationDetailed.NONE);
        PaymentDetailsManualInputWrapper wrapper = new PaymentDetailsManualInputWrapper(paymentDetails);
        final DefaultCardData manualCardData = new DefaultCardData(cardData.getSred(), cardData.getKsn(),
                cardData.getMaskedPan());
        wrapper.setCardData(manualCardData);
        // The wrapper judges validity over the copied fields. The details reach the transaction
        // only on success; otherwise the transaction is voided with the invalid-PAN code.
        if (wrapper.isCardDataValid()) {
            transaction.setPaymentDetails(paymentDetails);
            continueAfterInput();
        } else {
            voidTransaction(TransactionStatusDetailsCodes.DECLINED_CARD_INVALID_PAN);
        }
    }

    /**
     * Maps a swipe cancel reason to an abort. A removed card and a user cancel get their own
     * codes, and UNKNOWN is logged and aborted with no code. Every other reason returns without
     * touching the transaction. The detection listener sends USER_OPTED_OUT elsewhere before this
     * is called.
     */
    private void handleCancelReason2(final AbstractCardProcessingModule.CancelReason cancelReason) {
        TransactionStatusDetailsCodes result;
        switch (cancelReason) {
            // user interaction
            case CARD_REMOVED:
                result = TransactionStatusDetailsCodes.ABORTED_SHOPPER_REMOVED_CARD;
                break;
            case USER_CANCELED:
                result = TransactionStatusDetailsCodes.ABORTED_SHOPPER_ABORTED;
                break;
            case UNKNOWN:
                Log.w(tag, "cancelReason == UNKNOWN");
                abortTransaction();
                return;
            default:
                return;
        }
        abortTransaction(result);
    }

    /**
     * Builds magstripe payment details and derives the scheme from the masked account number. Any
     * scheme other than VALUE_LINK ends the measurement as unsupported and shows the
     * card-not-supported prompt. That prompt's display restarts detection, so the shopper can
     * swipe again within this workflow.
     */
    private void handleMagstripe(MagstripeInformation magstripeInformation) {
        DefaultPaymentDetails paymentDetails = new DefaultPaymentDetails();
        paymentDetails.setWorkflowType(TransactionWorkflowType.GIFT_CARD);
        paymentDetails.setSource(PaymentDetailsSource.MAGNETIC_STRIPE);
        paymentDetails.setCustomerVerificationDetailed(PaymentDetailsCustomerVerificationDetailed.NONE);
        PaymentDetailsMagstripeWrapper wrapper = new PaymentDetailsMagstripeWrapper(paymentDetails);
        wrapper.setMagstripeInformation(magstripeInformation);

        // The scheme must be set before the next line looks up its name.
        paymentDetails.setScheme(CardHelper.schemeForAccountNumber(
                magstripeInformation.getMaskedAccountNumber(), true));
        wrapper.setSchemeName(PaymentDetailsSchemesContainer.schemeNameForScheme(paymentDetails.getScheme()));

        if (paymentDetails.getScheme() == PaymentDetailsScheme.VALUE_LINK) {
            ProcessingOnDeviceMeasurement.reportEnd(getProfiler(), "approved");
            transaction.setPaymentDetails(paymentDetails);
            continueAfterInput();
        } else {
            ProcessingOnDeviceMeasurement.reportEnd(getProfiler(), "card not supported");
            displayCardPrompt(false);
        }
    }

    /**
     * Stores the entered number as the security code, then hands the transaction to the execute
     * fragment.
     */
    private void submitSecurityCode(final String securityCode) {
        setSecurityCodeOnDetails(securityCode);
        startExecution();
    }

    /**
     * Closes the execute measurement opened in startExecution, appending the transaction's current
     * status to the description.
     */
    private void logEndMeasurement(final String description, final Transaction transaction) {
        getProfiler().endMeasurement(Profiler.Category.TRANSACTION_PROCESSING_EXECUTE, description + ", status: '" + transaction.getStatus()
                + "'");
    }

    /***********************************************************
     * Card Prompt
     ***********************************************************/

    private void displayCardPrompt(final boolean firstTry) {
        final String data = "displayCardPrompt, firstTime: '%s'";
        final String message = String.format(data, firstTry);
        PaymentAccessory paymentAccessory = transaction.getAccessory();

        // The first attempt asks for a swipe. Later attempts, reached only after a swipe with a
        // scheme other than VALUE_LINK, show the card-not-supported prompt instead.
        final LocalizationPrompt localizationPrompt;
        if (firstTry) {
            localizationPrompt = LocalizationPrompt.SWIPE_CARD;
        } else {
            localizationPrompt = LocalizationPrompt.CARD_NOT_SUPPORTED_MAGSTRIPE;
        }
        final String[] promptArgs = formatAmountArray();

        // The prompt is shown only after the configured gift-card delay elapses, as a continuation
        // of a bolts delay task.
        Task.delay(delayConfig.getGiftCardTransactionDelay()).continueWith(task -> displayPrompt(paymentAccessory, localizationPrompt, promptArgs, task));
    }

    /**
     * Always returns a one-element array. The element is the amount formatted with its currency in
     * the workflow's locale, or null when the currency or the amount is missing.
     */
    private String[] formatAmountArray() {
        String[] promptArgs = new String[] { null };
        if (transaction.getCurrency() != null && transaction.getAmount() != null) {
            CurrencyWrapper currencyWrapper = new CurrencyWrapper(transaction.getCurrency(),
                    locale);
            final String formattedAmount = currencyWrapper.formatAmountAndCurrency(transaction.getAmount());
            promptArgs = new String[] { formattedAmount };
        }
        return promptArgs;
    }

    /***********************************************************
     * Magstripe
     ***********************************************************/

    private void detectMagstripeCard() {
        // Starts a device measurement that each listener branch below ends. Detection listens on
        // the magstripe interface only and is requested with the opt-out trait.
        ProcessingOnDeviceMeasurement.reportBegin(getProfiler(), workflowName);
        transaction.getAccessory()
                .getCardProcessingModule()
                .detectCardOnInterface(
                        EnumSet.of(AbstractCardProcessingModule.ActiveInterface.MAGSTRIPE),
                        EnumSet.of(AbstractCardProcessingModule.CardProcessingTrait.OPT_OUT_AVAILABLE),
                        new CardProcessingDetectCardListener() {

                            @Override
                            public void success(final PaymentAccessory paymentAccessory,
                                                final AbstractCardProcessingModule.CardType cardType,
                                                final MagstripeInformation magstripeInformation) {
                                handleMagstripe(magstripeInformation);
                            }

                            @Override
                            public void failure(final PaymentAccessory paymentAccessory,
                                                final MposError error) {
                                ProcessingOnDeviceMeasurement.reportEndWithError(getProfiler(), "failed", transaction);
                                // The detection error is stored on the transaction before the
                                // transaction is errored.
                                transaction.setError(error);
                                errorTransaction();
                            }

                            @Override
                            public void cancel(final PaymentAccessory paymentAccessory,
                                               final AbstractCardProcessingModule.CancelReason cancelReason) {
                                ProcessingOnDeviceMeasurement.reportEnd(getProfiler(), "cancel");
                                // An opt-out switches to manual card-number entry instead of
                                // aborting.
                                if (cancelReason == AbstractCardProcessingModule.CancelReason.USER_OPTED_OUT) {
                                    askForCardData();
                                } else {
                                    handleCancelReason2(cancelReason);
                                }
                            }
                        });
    }

    /**
     * Runs when the declined-status screen cannot be shown, and ends the workflow as a failure
     * with the display error.
     */
    private void onCardPromptFailure(Accessory accessory, MposError error) {
        returnFailure(error);
    }

    /**
     * Runs after the declined-status screen is shown. A declined transaction still ends through
     * returnFailure, carrying the transaction's stored error.
     */
    private void onCompletionPrompt(Accessory accessory, LocalizationPrompt prompt) {
        returnFailure(transaction.getError());
    }

    /**
     * Empty input is treated like no input and stored as null. Both wrappers view the same payment
     * details, and the one matching the details' source gets the code: manual entry or magstripe.
     * Payment details must already be on the transaction as a DefaultPaymentDetails, as
     * handleMagstripe and handleCardData ensure before the flow gets here.
     */
    private void setSecurityCodeOnDetails(final String securityCode) {
        String workSecurityCode = securityCode;
        if (workSecurityCode != null && workSecurityCode.isEmpty()) {
            workSecurityCode = null;
        }

        DefaultPaymentDetails details = (DefaultPaymentDetails) transaction.getPaymentDetails();
        PaymentDetailsManualInputWrapper manualInputWrapper = new PaymentDetailsManualInputWrapper(
                details);

        PaymentDetailsMagstripeWrapper magstripeWrapper = new PaymentDetailsMagstripeWrapper(
                details);

        if (details.sourceHasManualData()) {
            manualInputWrapper.setSecurityCode(workSecurityCode);
        } else {
            magstripeWrapper.setSecurityCode(workSecurityCode);
        }
    }

    /***********************************************************
     * Ask for card data
     ***********************************************************/

    private void askForCardData() {
        // Asks for a card number on the interaction component, which is looked up by type and
        // cast, with the idle screen shown. A user abort or a timeout maps to its abort code.
        // Other abort reasons leave the transaction as it is.
        transaction.propagateStateChange(TransactionState.AWAITING_CARD_DATA_INPUT);
        AskForCardDataParameters parameters = new AskForCardDataParameters.Builder(CardDataPrompt.CARD_NUMBER).showIdleScreen().build();

        ProcessingOnDeviceMeasurement.reportBegin(getProfiler(), workflowName);
        InteractionComponent interactionComponent = (InteractionComponent) transaction.getAccessory().getAccessoryComponent(AccessoryComponentType.INTERACTION);
        interactionComponent.askForCardDataWithParameters(parameters, new AskForCardDataListener() {

            @Override
            public void success(CardData cardData) {
                ProcessingOnDeviceMeasurement.reportEnd(getProfiler(), "approved");
                handleCardData(cardData);
            }

            @Override
            public void aborted(AbortReason abortReason) {
                ProcessingOnDeviceMeasurement.reportEnd(getProfiler(), "cancel");
                switch (abortReason) {
                    case USER_ABORTED:
                        abortTransaction(TransactionStatusDetailsCodes.ABORTED_SHOPPER_ABORTED);
                        break;
                    case TIMED_OUT:
                        abortTransaction(TransactionStatusDetailsCodes.ABORTED_PRESENT_CARD_TIMED_OUT);
                        break;
                }
            }

            @Override
            public void failure(MposError mposError) {
                ProcessingOnDeviceMeasurement.reportEndWithError(getProfiler(), "failed", transaction);
                // A device failure is reported with the terminal-error code together with the
                // device error.
                errorTransaction(TransactionStatusDetailsCodes.ERROR_TERMINAL_ERROR, mposError);
            }
        });
    }

    /***********************************************************
     * Displaying information
     ***********************************************************/

    private void onCardDisplayError(final Accessory accessory, final MposError error) {
        // When the card prompt cannot be shown, the transaction is errored with the display error
        // stored on it.
        transaction.setError(error);
        errorTransaction();
    }

    /**
     * The card prompt is on screen, so detection can begin. This link makes every
     * displayCardPrompt call, the retry included, restart detection.
     */
    private void onCardDisplayPrompt(final Accessory accessory,
                                     final LocalizationPrompt localizationPrompt) {
        detectMagstripeCard();
    }

    /***********************************************************
     * Ask for EAN
     ***********************************************************/

    private void continueAfterInput() {
        // Picks the next step once card details are on the transaction: EAN entry for types that
        // need it, otherwise direct execution.
        if (isAmountEntryRequired()) {
            askForEan();
        } else {
            startExecution();
        }
    }

    /**
     * Only CHARGE and CASHOUT return true. BALANCE_INQUIRY, ACTIVATION and every other type skip
     * the EAN prompt.
     */
    private boolean isAmountEntryRequired() {
        switch (transaction.getType()) {
            case CHARGE:
            case CASHOUT:
                return true;
            default:
                return false;
        }
    }

    /**
     * Asks for 1 to 8 digits under the EAN prompt and passes the entered string to
     * submitSecurityCode. Skip is handled as a user abort, so it ends with the shopper-aborted
     * code.
     */
    private void askForEan() {
        final InteractionComponent interactionComponent = (InteractionComponent) transaction.getAccessory()
                .getAccessoryComponent(AccessoryComponentType.INTERACTION);
        final AskForNumberInteractionParameters parameters = new AskForNumberInteractionParameters
                .Builder(InteractionPrompt.ENTER_EAN, InteractionPrompt.EMPTY)
                .maximumNumberOfDigits(maxDigits)
                .minimumNumberOfDigits((byte) 1)
                .build();
        ProcessingOnDeviceMeasurement.reportBegin(getProfiler(), workflowName);
        interactionComponent.askForNumber(parameters, new AskForNumberListener() {

            @Override
            public void success(String s) {
                ProcessingOnDeviceMeasurement.reportEnd(getProfiler(), "approved");
                submitSecurityCode(s);
            }

            @Override
            public void skip() {
                Log.e(tag, "Skip not implemented");
                aborted(AbortReason.USER_ABORTED);
            }

            @Override
            public void aborted(AbortReason reason) {
                ProcessingOnDeviceMeasurement.reportEnd(getProfiler(), "cancel");
                switch (reason) {
                    case USER_ABORTED:
                        abortTransaction(TransactionStatusDetailsCodes.ABORTED_SHOPPER_ABORTED);
                        break;
                    case TIMED_OUT:
                        abortTransaction(TransactionStatusDetailsCodes.ABORTED_PRESENT_CARD_TIMED_OUT);
                        break;
                }
            }

            @Override
            public void failure(MposError error) {
                ProcessingOnDeviceMeasurement.reportEndWithError(getProfiler(), "failed", transaction);
                errorTransaction(TransactionStatusDetailsCodes.ERROR_TERMINAL_ERROR, error);
            }
        });
    }

    /***********************************************************
     * Executing the transaction on the payment processor
     ***********************************************************/

    private void startExecution() {
        // Opens the execute measurement that each handled outcome closes through
        // logEndMeasurement. It moves the internal state to IN_PAYMENT and the transaction to
        // AWAITING_EXECUTION, and stores the fragment in the inherited workflowFragment field
        // before starting it.
        getProfiler().beginMeasurement(Profiler.Category.TRANSACTION_PROCESSING_EXECUTE, "starting execute fragment for transaction");

        updateInternalWorkflowState(PaymentWorkflowState.IN_PAYMENT);
        transaction.propagateStateChange(TransactionState.AWAITING_EXECUTION);
        workflowFragment = this.getFragmentFactory().createExecuteTransactionWorkflow(transaction, this,
                transactionProcessor, new FragmentCallbacks() {
                    @Override
                    public void onApproved() {
                        logEndMeasurement("transaction approved", transaction);
                        showCompletionWithAmount();
                    }

                    @Override
                    public void onOnlineFailure(MposError error) {
                        logEndMeasurement("transaction is unable to go online", transaction);
                        errorTransaction(error);
                    }

                    @Override
                    public void onTransactionUpdated(DefaultTransaction oldTransaction,
                                                     DefaultTransaction newTransaction) {
                        // NOOP
                    }

                    @Override
                    public void onPending() {
                        logEndMeasurement("transaction is pending", transaction);
                        voidTransaction();
                    }

                    @Override
                    public void onFailed(MposError error) {
                        logEndMeasurement("transaction failed", transaction);
                        errorTransaction(error);
                    }

                    @Override
                    public void onDeclined() {
                        logEndMeasurement("transaction declined", transaction);
                        showCompletion();
                    }
                });
        workflowFragment.start();
    }

    /**
     * Shows the final status of a declined transaction from its status-details code. Display
     * success and display failure both end the workflow as a failure.
     */
    private void showCompletion() {
        // Showing transaction status.
        transaction.propagateStateChange(TransactionState.AWAITING_COMPLETION);
        final LocalizationPrompt localizationPrompt = LocalizationPrompt.COMPLETED_WITH_STATUS;
        final TransactionStatusDetailsCodes transactionStatusDetailCodes = transaction
                .getStatusDetails().getCode();
        paymentTextDisplayerHelper.showStatusPrompt(transaction.getAccessory(),
                GenericOperationSuccessFailureListenerFactory.genericOperationSuccessFailureListener(this::onCompletionPrompt, this::onCardPromptFailure),
                localizationPrompt, transactionStatusDetailCodes,
                transaction.getType(), transaction.getWorkflow(), transaction.getAmount(),
                transaction.getCurrency());
    }

    /**
     * Picks the amount and currency shown with the final status, using the gift card's currency by
     * default. CHARGE and BALANCE_INQUIRY show an amount only when approved: the transaction
     * amount for a partial approval, otherwise the card's current balance. CASHOUT shows the
     * previous balance, and ACTIVATION the transaction's own amount and currency. Other types get
     * a null amount.
     */
    private void showCompletionWithAmount() {
        // Showing transaction status.
        transaction.propagateStateChange(TransactionState.AWAITING_COMPLETION);
        BigDecimal amount = null;
        Currency currency = transaction.getGiftCardDetails().getCurrency();
        switch (transaction.getType()) {
        case CHARGE: // pass-through
        case BALANCE_INQUIRY:
            if (transaction.getStatus() == TransactionStatus.APPROVED) {
                if (transaction.getStatusDetails().getCode() == TransactionStatusDetailsCodes.APPROVED_PARTIALLY) {
                    amount = transaction.getAmount();
                } else {
                    amount = transaction.getGiftCardDetails().getCurrentBalance();
                }
            }
            break;
        case CASHOUT:
            amount = transaction.getGiftCardDetails().getPreviousBalance();
            break;
        case ACTIVATION:
            currency = transaction.getCurrency();
            amount = transaction.getAmount();
            break;
        default:
            amount = null;
            break;
        }

        CurrencyWrapper currencyWrapper = new CurrencyWrapper(currency, locale);
        String formattedAmount = currencyWrapper.formatAmountAndCurrency(amount);
        final String[] promptArgs = new String[] { formattedAmount };
        // Once the screen is shown the workflow ends as approved; a display error ends it as a
        // failure.
        paymentTextDisplayerHelper.showStatusPromptWithArgs(transaction.getAccessory(),
                GenericOperationSuccessFailureListenerFactory.genericOperationSuccessFailureListener(this::onDisplayApproved, this::onDisplayFailure),
                LocalizationPrompt.COMPLETED_WITH_STATUS,
                transaction.getStatusDetails().getCode(), transaction.getType(),
                transaction.getWorkflow(), transaction.getAmount(), transaction.getCurrency(),
                promptArgs);
    }

    /**
     * Shows the processing prompt for the transaction type, cancels the display module's
     * idle-screen timeout, and starts the first card prompt.
     */
    @Override
    protected  void internalStart() {
        paymentTextDisplayerHelper.showWorkflowTypePrompt(transaction.getAccessory(),
                LocalizationPrompt.PROCESSING_TRANSACTION, null, transaction.getType());

        final String message = "Starting workflow with transaction type " + transaction.getType();
        transaction.getAccessory().getDisplayModule().cancelDisplayIdleScreenAfterTimeout();
        displayCardPrompt(true);
    }

    /**
     * Sets the transaction to ENDED before the base class reports approval.
     */
    @Override
    public void returnApproved() {
        transaction.propagateStateChange(TransactionState.ENDED);
        super.returnApproved();
    }

    /**
     * Sets the transaction to ENDED before the base class reports the failure, for every failure
     * path in this workflow.
     */
    @Override
    public void returnFailure(MposError error) {
        transaction.propagateStateChange(TransactionState.ENDED);
        super.returnFailure(error);
    }
}
