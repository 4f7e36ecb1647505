/*
 * Prompts the cardholder and waits for a card on the interfaces the processing options allow, then
 * hands the result on as new payment details or as a contactless upgrade. awaitCard starts a
 * profiler measurement and runs startCardDetection, which picks interfaces and a prompt from the
 * current detection state. The prompt callback either waits for card removal or starts detection,
 * and detection results loop back through these same methods. An ICC report from the reader
 * switches the state to magstripe fallback and restarts the cycle. The optOutAvailable flag, set
 * in the upgrade state, is read later when detection traits and cancel reasons are evaluated;
 * notifySuccess, notifyCancel and returnFailure close the measurement.
 */
package io.mpos.core.common.obfuscated;

import io.mpos.accessories.Accessory;
import io.mpos.accessories.payment.PaymentAccessory;
import io.mpos.errors.ErrorType;
import io.mpos.errors.MposError;
import io.mpos.paymentdetails.PaymentDetailsSource;
import io.mpos.shared.accessories.modules.AbstractCardProcessingModule;
import io.mpos.shared.accessories.modules.AbstractCardProcessingModule.ActiveInterface;
import io.mpos.shared.accessories.modules.AbstractCardProcessingModule.CancelReason;
import io.mpos.shared.accessories.modules.AbstractCardProcessingModule.CardProcessingTrait;
import io.mpos.shared.accessories.modules.AbstractCardProcessingModule.CardType;
import io.mpos.shared.accessories.modules.DisplayHtmlData;
import io.mpos.shared.accessories.modules.DisplayHtmlDataType;
import io.mpos.shared.accessories.modules.listener.CardProcessingDetectCardListener;
import io.mpos.shared.accessories.modules.listener.CardProcessingRemoveCardListener;
import io.mpos.shared.accessories.modules.listener.GenericOperationSuccessFailureListenerFactory;
import io.mpos.shared.accessories.payment.AbstractPaymentAccessory;
import io.mpos.shared.errors.DefaultMposError;
import io.mpos.shared.helper.Profiler;
import io.mpos.shared.localization.LocalizationPrompt;
import io.mpos.shared.paymentdetails.DefaultPaymentDetails;
import io.mpos.shared.paymentdetails.MagstripeInformation;
import io.mpos.shared.paymentdetails.PaymentDetailsFallbackReason;
import io.mpos.shared.paymentdetails.PaymentDetailsMagstripeWrapper;
import io.mpos.shared.paymentdetails.PaymentDetailsSchemesContainer;
import io.mpos.shared.processors.TransactionProcessor;
import io.mpos.shared.provider.CardHelper;
import io.mpos.shared.provider.ProcessingOptions;
import io.mpos.shared.provider.ProcessingOptionsContainer;
import io.mpos.shared.provider.configuration.Configuration;
import io.mpos.shared.transactions.DefaultTransaction;
import io.mpos.shared.workflows.util.ConsumerChoiceHelper;
import io.mpos.transactions.TransactionState;
import io.mpos.transactions.TransactionStatusDetailsCodes;
import io.mpos.transactions.TransactionType;

import java.util.EnumSet;
import java.util.Locale;

import static io.mpos.core.common.obfuscated.ActiveInterfaceFilter.filterActiveInterfaces;
import static io.mpos.shared.accessories.modules.AbstractCardProcessingModule.ActiveInterface.ICC;
import static io.mpos.shared.accessories.modules.AbstractCardProcessingModule.ActiveInterface.MAGSTRIPE;
import static io.mpos.shared.accessories.modules.AbstractCardProcessingModule.ActiveInterface.NFC;

public class DetectCardWorkflow extends BaseTransactionWorkflow {

    /**
     * True only after the upgrade state has offered to opt out of insert or swipe; awaitCard
     * resets it. It adds the opt-out trait to detection and decides whether a user opt-out starts
     * a contactless upgrade or aborts.
     */
    private boolean optOutAvailable;

    public DetectCardWorkflow(TransactionProcessor transactionProcessor, Configuration configuration, Locale locale, DefaultTransaction transaction, TransactionStateFactory transactionStateFactory, Profiler profiler) {
        super(transactionProcessor, configuration, locale, transaction, transactionStateFactory, profiler, new TransactionDisplayPresenter());
    }

    /**
     * Chooses the text from the magstripe and ICC members alone, so NFC never changes the result.
     * For example, {ICC, NFC} gives INSERT_CARD, {MAGSTRIPE, ICC} with the upgrade flag gives
     * INSERT_OR_SWIPE_CARD_ACTIVATE_NFC, and {NFC} alone gives NONE.
     */
    private LocalizationPrompt promptForInterfaces(EnumSet<ActiveInterface> interfaces, boolean contactlessUpgradeAllowed) {
        if (interfaces.contains(MAGSTRIPE) && interfaces.contains(ICC)) {
            if (contactlessUpgradeAllowed) {
                return LocalizationPrompt.INSERT_OR_SWIPE_CARD_ACTIVATE_NFC;
            } else {
                return LocalizationPrompt.INSERT_OR_SWIPE_CARD;
            }
        } else if (interfaces.contains(MAGSTRIPE)) {
            return LocalizationPrompt.SWIPE_CARD;
        } else if (interfaces.contains(ICC)) {
            return LocalizationPrompt.INSERT_CARD;
        }

        return LocalizationPrompt.NONE;
    }

    /**
     * Builds the traits passed with each detection request, so a change to optOutAvailable or to
     * consumer choice takes effect on the next detection call, not on one already running.
     */
    private EnumSet<CardProcessingTrait> cardProcessingTraits(ProcessingOptionsContainer processingOptionsContainer) {
        EnumSet<CardProcessingTrait> cardProcessingTraits = EnumSet.noneOf(CardProcessingTrait.class);
        if (optOutAvailable) {
            cardProcessingTraits.add(CardProcessingTrait.OPT_OUT_AVAILABLE);
        }
        if (ConsumerChoiceHelper.isConsumerChoiceEnabled(processingOptionsContainer.getAccessoryBehaviors(), transaction)) {
            cardProcessingTraits.add(CardProcessingTrait.CONSUMER_CHOICE_AVAILABLE);
        }
        return cardProcessingTraits;
    }

    /**
     * Prompt display failures are fatal: the error is stored on the transaction before
     * errorTransaction runs.
     */
    private void onAccessoryError(Accessory accessory, MposError error) {
        transaction.setError(error);
        errorTransaction();
    }

    /**
     * Builds fresh payment details from the swiped track data. The source depends on the state: it
     * is MAGNETIC_STRIPE_FALLBACK in MAGSTRIPE_FALLBACK_ALLOWED, which is set when the reader
     * reports an ICC card, and MAGNETIC_STRIPE otherwise.
     */
    private void processMagstripeCard(MagstripeInformation information) {
        DefaultPaymentDetails paymentDetails = new DefaultPaymentDetails();
        paymentDetails.setSource(state == DetectCardState.MAGSTRIPE_FALLBACK_ALLOWED ? PaymentDetailsSource.MAGNETIC_STRIPE_FALLBACK : PaymentDetailsSource.MAGNETIC_STRIPE);
        PaymentDetailsMagstripeWrapper paymentDetailsMagstripeWrapper = new PaymentDetailsMagstripeWrapper(paymentDetails);
        paymentDetailsMagstripeWrapper.setMagstripeInformation(information);

        // Set card scheme + name
        String maskedAccountNumber = information.getMaskedAccountNumber();
        // The scheme is guessed from the masked account number, and the display name is then
        // derived from that scheme, so these two calls must stay in this order.
        paymentDetails.setScheme(CardHelper.schemeForAccountNumber(maskedAccountNumber, true));
        paymentDetailsMagstripeWrapper.setSchemeName(PaymentDetailsSchemesContainer.schemeNameForScheme(paymentDetails.getScheme()));

        transaction.getAccessory().getDisplayModule().displayIdleScreenAfterTimeout();

        notifySuccess(paymentDetails);
    }

    /**
     * Waits for the card to leave the reader and only then restarts detection on the same
     * interfaces. A cancel aborts with the reader's reason, and a failure ends the transaction
     * with that error.
     */
    private void awaitCardRemoval(final EnumSet<ActiveInterface> activeInterfaces) {
        transaction.getAccessory().getCardProcessingModule().detectCardRemoval(new CardProcessingRemoveCardListener() {

            @Override
            public void cancel(PaymentAccessory paymentAccessory, CancelReason cancelReason) {
                abortForReason(cancelReason);
            }

            @Override
            public void failure(PaymentAccessory paymentAccessory, MposError error) {
                transaction.setError(error);
                errorTransaction();
            }

            @Override
            public void success(PaymentAccessory paymentAccessory) {
                detectCardOnInterfaces(activeInterfaces);
            }
        }, false);
    }

    /**
     * Reached only when the INSERT_CARD type prompt fails to show. Unlike onAccessoryError, this
     * is not fatal, and detection starts anyway.
     */
    private void onDetectionError(EnumSet activeInterfaces, Accessory accessory, MposError error) {
        // retry card detection
        detectCardOnInterfaces(activeInterfaces);
    }

    /**
     * Shows the prompt on the reader display and as overlay text, then continues with
     * onPromptResult on success. When requireCardRemovalBeforeProceed is true, detection waits
     * until the previous card is taken out.
     */
    private void showCardPrompt(final boolean requireCardRemovalBeforeProceed,
                                final LocalizationPrompt prompt,
                                final EnumSet<ActiveInterface> activeInterfaces) {

        final AbstractPaymentAccessory paymentAccessory = transaction.getAccessory();

        String[] localizedOverlay = paymentTextDisplayerHelper.buildPromptTextWithoutAccessory(transaction.getType(), null,
                prompt, createAmountString());
        String[] localizedDisplay = paymentTextDisplayerHelper.buildPromptText(paymentAccessory, transaction.getType(), null,
                prompt, createAmountString());

        // Most prompts use the generic HTML type. The card-presenting and card-not-supported
        // prompts switch to PresentCard, carrying the currency and amount.
        // INSERT_OR_SWIPE_CARD_ACTIVATE_NFC is not in that list and stays generic.
        DisplayHtmlData.Builder displayHtmlDataBuilder = new DisplayHtmlData.Builder(localizedDisplay, DisplayHtmlDataType.GenericType.INSTANCE);
        switch (prompt) {
            case INSERT_CARD:
            case SWIPE_CARD:
            case INSERT_OR_SWIPE_CARD:
            case CARD_NOT_SUPPORTED_MAGSTRIPE:
            case CARD_NOT_SUPPORTED_NFC:
            case CARD_NOT_SUPPORTED_ICC_MAGSTRIPE:
                // Set DISPLAY text, HTML type
                displayHtmlDataBuilder = new DisplayHtmlData.Builder(localizedDisplay, new DisplayHtmlDataType.StandardType.PresentCard(
                        transaction.getCurrency(), transaction.getAmount()));
                break;
            default:
                break;
        }

        DefaultPaymentDetails paymentDetails = (DefaultPaymentDetails) transaction.getPaymentDetails();
        // Once the cardholder has picked consumer choice, manual selection is set and the
        // consumer-choice footer is no longer added.
        final boolean manualApplicationSelection = paymentDetails.getManualApplicationSelection();

        if (ConsumerChoiceHelper.isConsumerChoiceEnabled(getConfiguration().getProcessingOptionsContainer().getAccessoryBehaviors(), transaction) && !manualApplicationSelection) {
            displayHtmlDataBuilder.setFooterText(ConsumerChoiceHelper.getConsumerChoiceFooterText(transaction));
        }

        DisplayHtmlData displayHtmlData = displayHtmlDataBuilder.build();

        paymentTextDisplayerHelper.showHtmlPrompt(paymentAccessory,
                prompt, displayHtmlData, localizedOverlay,
                GenericOperationSuccessFailureListenerFactory.genericOperationSuccessFailureListener(
                        (accessory, shownPrompt)
                                -> onPromptResult(requireCardRemovalBeforeProceed, activeInterfaces, accessory, shownPrompt),
                        (accessory, e)
                                -> onAccessoryError(accessory, e)));
    }

    /**
     * Shows a fixed INSERT_CARD type prompt, used when an insert is required or consumer choice
     * was picked. Every caller passes false for card removal, so the success path goes straight to
     * detection.
     */
    private void displayCardPrompt(final boolean requireCardRemovalBeforeProceed, final EnumSet<ActiveInterface> activeInterfaces) {

        AbstractPaymentAccessory paymentAccessory = transaction.getAccessory();

        paymentTextDisplayerHelper.showTypePrompt(paymentAccessory, GenericOperationSuccessFailureListenerFactory.genericOperationSuccessFailureListener(
                (accessory, shownPrompt)
                        -> onRemovalPromptResult(requireCardRemovalBeforeProceed, activeInterfaces, accessory, shownPrompt) ,
                (accessory, e)
                        -> onDetectionError(activeInterfaces, accessory, e)
                ), LocalizationPrompt.INSERT_CARD, transaction.getType(), transaction.getAmount(), transaction.getCurrency(), createAmountString());
    }

    /**
     * Same decision as onPromptResult, reached from the type prompt instead of the HTML prompt.
     */
    private void onRemovalPromptResult(boolean requireCardRemovalBeforeProceed, EnumSet activeInterfaces, Accessory accessory, LocalizationPrompt prompt) {
        if (requireCardRemovalBeforeProceed) {
            awaitCardRemoval(activeInterfaces);
        } else {
            detectCardOnInterfaces(activeInterfaces);
        }
    }

    /**
     * Maps the current detection state to an interface set and a prompt. Each listed set is first
     * narrowed by filterActiveInterfaces against the processing options. In four of the states, an
     * empty narrowed set fails the transaction instead of prompting.
     */
    private void startCardDetection() {

        ProcessingOptionsContainer processingOptionsContainer = getConfiguration().getProcessingOptionsContainer();

        switch (state) {
            case WAITING_FOR_CARD:
                EnumSet<ActiveInterface> enabledInterfaces = filterActiveInterfaces(processingOptionsContainer, EnumSet.of(MAGSTRIPE, ICC, NFC));
                if (enabledInterfaces.isEmpty()) {
                    DefaultMposError error = new DefaultMposError(ErrorType.TRANSACTION_ERROR, "No allowed interface found for the transaction execution.");
                    returnFailure(error);
                    break;
                }
                // Passes optOutAvailable as the upgrade flag, so the ACTIVATE_NFC text appears
                // here only if the upgrade state already set it.
                LocalizationPrompt localizationPrompt = promptForInterfaces(enabledInterfaces, optOutAvailable);
                showCardPrompt(false, localizationPrompt, enabledInterfaces);
                break;
            case WAITING_FOR_CARD_ZERO_CVM_REQUIRED:
                // No prompt is shown in this state; detection is left at once as a contactless
                // upgrade with a zero CVM limit.
                notifyUpgrade(ContactlessLimit.CONTACTLESS_CVM_LIMIT_ZERO);
                break;
            case WAITING_FOR_CARD_ALLOW_CONTACTLESS_UPGRADE:
                enabledInterfaces = filterActiveInterfaces(processingOptionsContainer, EnumSet.of(MAGSTRIPE, ICC));
                if (enabledInterfaces.isEmpty()) {
                    DefaultMposError error = new DefaultMposError(ErrorType.TRANSACTION_ERROR, "No allowed interface found for the transaction execution.");
                    returnFailure(error);
                    break;
                }
                // display opt out button
                optOutAvailable = true;
                // The flag is set before the prompt, so the traits built for the following
                // detection include OPT_OUT_AVAILABLE. NFC is left out of the set; contactless is
                // reached only by the opt-out, which cancel turns into an upgrade.
                showCardPrompt(false, LocalizationPrompt.INSERT_OR_SWIPE_CARD_ACTIVATE_NFC, enabledInterfaces);
                break;
            case WAITING_FOR_CARD_ICC_ONLY:
                enabledInterfaces = filterActiveInterfaces(processingOptionsContainer, EnumSet.of(ICC));
                if (enabledInterfaces.isEmpty()) {
                    DefaultMposError error = new DefaultMposError(ErrorType.TRANSACTION_ERROR, "No allowed interface found for the transaction execution.");
                    returnFailure(error);
                    break;
                }
                showCardPrompt(false, LocalizationPrompt.INSERT_CARD, enabledInterfaces);
                break;
            case MAGSTRIPE_FALLBACK_ALLOWED:
                // Configuration can forbid magstripe fallback, in which case the transaction is
                // voided instead of asking for a swipe.
                if (isVoidOnMagstripeFallback()) {
                    voidTransaction2();
                    return;
                }
                // After an ICC-sourced failure, isIccFallback is true, so the chip card must be
                // removed before the swipe is detected.
                showCardPrompt(isIccFallback(), LocalizationPrompt.SWIPE_CARD, filterActiveInterfaces(processingOptionsContainer, EnumSet.of(MAGSTRIPE)));
                break;
            case CARD_NOT_SUPPORTED:
                enabledInterfaces = filterActiveInterfaces(processingOptionsContainer, EnumSet.of(MAGSTRIPE, ICC, NFC));
                // The void check comes before the empty-interface check, so a verification is
                // voided even when no interface is allowed.
                if (isVoidOnTryAnotherCard()) {
                    voidTransaction2();
                    return;
                } else if (enabledInterfaces.isEmpty()) {
                    DefaultMposError error = new DefaultMposError(ErrorType.TRANSACTION_ERROR, "No allowed interface found for the transaction execution.");
                    returnFailure(error);
                    break;
                }
                showCardPrompt(isIccFallback(), LocalizationPrompt.CARD_NOT_SUPPORTED_ICC_MAGSTRIPE, enabledInterfaces);
                break;
            case INSERT_REQUIRED:
                // Offers ICC only, through the type prompt whose display failures retry detection
                // instead of failing.
                displayCardPrompt(false, filterActiveInterfaces(processingOptionsContainer, EnumSet.of(ICC)));
                break;
        }
    }

    private void detectCardOnInterfaces(EnumSet<ActiveInterface> activeInterfaces) {

        PaymentAccessory accessory = transaction.getAccessory();

        final ProcessingOptionsContainer processingOptionsContainer = getConfiguration().getProcessingOptionsContainer();

        // The detection callbacks drive the next step. A chip or swipe ends detection, an ICC
        // report restarts it in fallback mode, any other card type re-prompts, and cancels are
        // sorted by reason.
        accessory.getCardProcessingModule().detectCardOnInterface(activeInterfaces, cardProcessingTraits(processingOptionsContainer), new CardProcessingDetectCardListener() {

            @Override
            public void success(PaymentAccessory paymentAccessory, CardType cardType, MagstripeInformation magstripeInformation) {

                String feedback = "got detect card feedback=" + cardType;

                // An EMV result hands on fresh payment details with source ICC.
                if (cardType == AbstractCardProcessingModule.CardType.EMV) {
                    // make sure state indicates that card detection was successful
                    transaction.propagateStateChange(TransactionState.AWAITING_CARD_IDENTIFICATION);

                    processIccCard();
                } else {

                    if (cardType == CardType.ICC) {
                        // the reader reported an ICC card here: fall back again and see what the card has to say
                        state = DetectCardState.MAGSTRIPE_FALLBACK_ALLOWED;
                        // The transaction's existing payment details record the fallback: flag
                        // set, source ICC and reason CARD_ERROR. Source ICC is what later makes
                        // isIccFallback demand card removal. Traced: ICC report, state
                        // MAGSTRIPE_FALLBACK_ALLOWED, swipe prompt with removal required, removal,
                        // magstripe-only detection, then MAGNETIC_STRIPE_FALLBACK details.
                        DefaultPaymentDetails paymentDetails = (DefaultPaymentDetails) transaction.getPaymentDetails();
                        paymentDetails.setFallback(true);
                        ((DefaultPaymentDetails)transaction.getPaymentDetails()).setSource(PaymentDetailsSource.ICC);
                        ((DefaultPaymentDetails)transaction.getPaymentDetails()).setFallbackReason(PaymentDetailsFallbackReason.CARD_ERROR);
                        // Restarting runs the MAGSTRIPE_FALLBACK_ALLOWED case, which may void the
                        // transaction if configured.
                        startCardDetection();
                    } else if (cardType == CardType.MAGSTRIPE) {
                        // make sure state indicates that card detection was successful
                        transaction.propagateStateChange(TransactionState.AWAITING_CARD_IDENTIFICATION);

                        magstripeInformation.setTransaction(transaction);
                        processMagstripeCard(magstripeInformation);
                    } else {
                        // Any other card type leads back to the full prompt on all allowed
                        // interfaces, so detection repeats until a chip, swipe, cancel or failure
                        // result arrives.
                        EnumSet<ActiveInterface> enabledInterfaces = filterActiveInterfaces(processingOptionsContainer, EnumSet.of(MAGSTRIPE, ICC, NFC));
                        LocalizationPrompt localizationPrompt = promptForInterfaces(enabledInterfaces, optOutAvailable);
                        showCardPrompt(false, localizationPrompt, enabledInterfaces);
                    }
                }
            }

            @Override
            public void cancel(PaymentAccessory paymentAccessory, CancelReason cancelReason) {
                // An opt-out starts the upgrade and returns, so abortForReason does not run
                // afterwards.
                if (cancelReason == CancelReason.USER_OPTED_OUT && optOutAvailable) {
                    notifyUpgrade(ContactlessLimit.CONTACTLESS);
                    return;
                }
                // Consumer choice switches to an insert-only prompt with manual application
                // selection marked, which also drops the footer from later prompts.
                if (cancelReason == CancelReason.CONSUMER_CHOICE_SELECTED) {
                    DefaultPaymentDetails paymentDetails = (DefaultPaymentDetails) transaction.getPaymentDetails();
                    paymentDetails.setManualApplicationSelection(true);
                    displayCardPrompt(false, filterActiveInterfaces(processingOptionsContainer, EnumSet.of(ICC)));
                    return;
                }
                // Any other reason, including an opt-out while none was offered, aborts detection.
                abortForReason(cancelReason);
            }

            @Override
            public void failure(PaymentAccessory paymentAccessory, MposError error) {
                // Reader failures end the transaction with the reader's error instead of retrying.
                transaction.setError(error);
                errorTransaction();
            }
        });
    }

    /**
     * Runs after the prompt is shown. With removal required it first waits for the card to be
     * taken out; otherwise detection starts at once.
     */
    private void onPromptResult(boolean requireCardRemovalBeforeProceed, EnumSet activeInterfaces, Accessory accessory, LocalizationPrompt prompt) {
        if (requireCardRemovalBeforeProceed) {
            awaitCardRemoval(activeInterfaces);
        } else {
            detectCardOnInterfaces(activeInterfaces);
        }
    }

    /**
     * Ends the transaction with an error chosen by type. Verifications get the
     * account-verification error and code. Other types get the invalid-card code, with the
     * no-matching-application message only when that is the recorded fallback reason.
     */
    private void voidTransaction2() {
        DefaultPaymentDetails paymentDetails = (DefaultPaymentDetails)transaction.getPaymentDetails();
        PaymentDetailsFallbackReason fallbackReason = paymentDetails.getFallbackReason();
        TransactionStatusDetailsCodes code;

        if (transaction.getType() == TransactionType.VERIFICATION) {
            transaction.setError(new DefaultMposError(ErrorType.ACCOUNT_VERIFICATION_NOT_SUPPORTED_BY_CARD,
                    "Account Verification is not supported by the card scheme."));
            code = TransactionStatusDetailsCodes.ERROR_ACCOUNT_VERIFICATION_NOT_SUPPORTED_BY_CARD;
        } else {
            if (PaymentDetailsFallbackReason.CARD_NO_MATCHING_APPLICATION.equals(fallbackReason)) {
                transaction.setError(new DefaultMposError(ErrorType.TRANSACTION_ERROR, "Configured behaviour is to void transactions in case of no matching application."));
            } else {
                transaction.setError(new DefaultMposError(ErrorType.TRANSACTION_ERROR, "Configured behaviour is to void transactions in case of invalid card."));
            }
            code = TransactionStatusDetailsCodes.ERROR_CARD_INVALID_CARD;
        }
        errorWithCode(code);
    }

    private boolean isVoidOnMagstripeFallback() {
        return getConfiguration().getProcessingOptionsContainer().getAccessoryBehaviors().contains(ProcessingOptions.Behavior.VOID_ON_MAGSTRIPE_FALLBACK);
    }

    /**
     * Verifications are voided in every case. Other types are voided only when
     * VOID_ON_TRY_ANOTHER_CARD is configured and the payment details source reports contact. The
     * source is read without a null check, so payment details must exist when this runs.
     */
    private boolean isVoidOnTryAnotherCard() {
        // verifications are always voided here
        if (transaction.getType().equals(TransactionType.VERIFICATION)) {
            return true;
        } else {
            boolean voidOnTryAnotherCard = getConfiguration().getProcessingOptionsContainer().getAccessoryBehaviors().contains(ProcessingOptions.Behavior.VOID_ON_TRY_ANOTHER_CARD);

            return voidOnTryAnotherCard && transaction.getPaymentDetails().getSource().isContact();
        }
    }

    /**
     * Decides whether a new prompt must wait for card removal. It is true only when payment
     * details exist and have source ICC; missing details count as false.
     */
    private boolean isIccFallback() {
        if (transaction.getPaymentDetails() == null) {
            return false;
        }

        switch (transaction.getPaymentDetails().getSource()) {
            case ICC:
                return true;
            default:
                return false;
        }
    }

    /**
     * Chip cards pass on details carrying only source ICC; the transaction's fallback details are
     * not reused.
     */
    private void processIccCard() {
        DefaultPaymentDetails paymentDetails = new DefaultPaymentDetails();
        paymentDetails.setSource(PaymentDetailsSource.ICC);

        transaction.getAccessory().getDisplayModule().displayIdleScreenAfterTimeout();

        notifySuccess(paymentDetails);
    }

    /**
     * Entry point of detection. It resets optOutAvailable so an earlier upgrade offer does not
     * carry over, and opens the measurement that notifySuccess, notifyCancel and returnFailure
     * close.
     */
    @Override
    protected void awaitCard() {
        getProfiler().beginMeasurement(Profiler.Category.TRANSACTION_PROCESSING_DETECTING_CARD, "detecting card");
        this.optOutAvailable = false;
        startCardDetection();
    }

    @Override
    protected void notifyCancel(CancelReason cancelReason) {
        getProfiler().endMeasurement(Profiler.Category.TRANSACTION_PROCESSING_DETECTING_CARD, "cancel detecting card for reason " + cancelReason.name());
        super.notifyCancel(cancelReason);
    }

    @Override
    protected void notifySuccess(DefaultPaymentDetails paymentDetails) {
        getProfiler().endMeasurement(Profiler.Category.TRANSACTION_PROCESSING_DETECTING_CARD, "got card information, now starting appropriate workflow");
        super.notifySuccess(paymentDetails);
    }

    /**
     * Nothing happens on start; detection begins only when awaitCard is called.
     */
    @Override
    protected void internalStart() {
        // intentionally empty
    }

    /**
     * Closes the detection measurement as an error before handing the failure to the base class;
     * startCardDetection uses this for the no-interface case.
     */
    @Override
    public void returnFailure(MposError error) {
        getProfiler().endMeasurementWithError(Profiler.Category.TRANSACTION_PROCESSING_DETECTING_CARD, error.toString());
        super.returnFailure(error);
    }
}
