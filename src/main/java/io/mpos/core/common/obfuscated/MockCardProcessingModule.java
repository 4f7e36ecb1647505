/*
 * Simulates a card terminal's card-processing module, driving each transaction to approval,
 * decline, cancellation or failure according to a MockConfiguration and pausing through a
 * MockDelay. startTransaction splits on whether NFC is active. The NFC path either offers an
 * alternative magstripe or ICC card or builds payment details straight away, while the other path
 * offers an application list or starts as ICC. Both paths store the start listener in a shared
 * field, which the later continue methods read to report DCC selection, online authorization and
 * the final approved or declined result. Most waits and callbacks run on background threads
 * through bolts Task, while PIN display updates and requestPIN run on the calling thread.
 */
package io.mpos.core.common.obfuscated;

import bolts.Task;

import io.mpos.accessories.displayupdate.DisplayUpdateType;
import io.mpos.accessories.payment.PaymentAccessory;
import io.mpos.errors.ErrorType;
import io.mpos.mock.Breakpoint;
import io.mpos.mock.MockConfiguration;
import io.mpos.mock.MockConfiguration.PaymentAccessoryBehavior;
import io.mpos.mock.MockConfiguration.PaymentAccessoryOptions;
import io.mpos.mock.MockConfiguration.PaymentAccessorySource;
import io.mpos.mock.MockDelay;
import io.mpos.paymentdetails.ApplicationInformation;
import io.mpos.paymentdetails.PaymentDetailsScheme;
import io.mpos.paymentdetails.PaymentDetailsSource;
import io.mpos.paymentdetails.PinInformation;
import io.mpos.paymentdetails.PinInformationStatus;
import io.mpos.shared.accessories.displayupdate.DefaultPINDisplayUpdateSupport;
import io.mpos.shared.accessories.modules.AbstractCardProcessingModule;
import io.mpos.shared.accessories.modules.listener.CardProcessingAbortTransactionListener;
import io.mpos.shared.accessories.modules.listener.CardProcessingContinueTransactionListener;
import io.mpos.shared.accessories.modules.listener.CardProcessingDetectCardListener;
import io.mpos.shared.accessories.modules.listener.CardProcessingRemoveCardListener;
import io.mpos.shared.accessories.modules.listener.CardProcessingRequestPINListener;
import io.mpos.shared.accessories.modules.listener.CardProcessingStartTransactionListener;
import io.mpos.shared.accessories.modules.listener.GenericOperationSuccessFailureListener;
import io.mpos.shared.errors.DefaultMposError;
import io.mpos.shared.events.BusProvider;
import io.mpos.shared.events.providercomponent.AccessoryDisplayedTextUpdateBusEvent;
import io.mpos.shared.paymentdetails.DefaultApplicationInformation;
import io.mpos.shared.paymentdetails.DefaultPaymentDetails;
import io.mpos.shared.paymentdetails.DefaultPinInformation;
import io.mpos.shared.paymentdetails.IccInformation;
import io.mpos.shared.paymentdetails.MagstripeInformation;
import io.mpos.shared.paymentdetails.PaymentDetailsCustomerVerificationDetailed;
import io.mpos.shared.paymentdetails.PaymentDetailsIccWrapper;
import io.mpos.shared.provider.ProcessingOptions;
import io.mpos.shared.transactions.DefaultDccDetails;
import io.mpos.shared.transactions.DefaultTransaction;
import io.mpos.shared.transactions.DefaultTransactionStatusDetails;
import io.mpos.shared.workflows.evaluator.AidEvaluator;
import io.mpos.specs.bertlv.TLVHelper;
import io.mpos.specs.helper.ByteHelper;
import io.mpos.specs.helper.EnDecodeHelper;
import io.mpos.transactions.DccStatusDetails;
import io.mpos.transactions.Transaction;
import io.mpos.transactions.TransactionMode;
import io.mpos.transactions.TransactionStatus;
import io.mpos.transactions.TransactionStatusDetailsCodes;

import java.util.ArrayList;
import java.util.EnumSet;

import kotlin.jvm.functions.Function1;

/**
 * Outcomes follow the configuration's source, behavior, option and gateway settings together with
 * the listener's answers, and the card data reported is hard-coded per PaymentDetailsScheme.
 */
public class MockCardProcessingModule extends AbstractCardProcessingModule {

    /**
     * Queried at each decision point rather than cached here, so each step follows whatever it
     * returns at that moment.
     */
    private final MockConfiguration configuration;
    /**
     * Supplies the long and short waits before each simulated card event, some tagged with a
     * Breakpoint naming the step; only the pacing of PIN updates uses Thread.sleep instead.
     */
    private final MockDelay delay;
    /**
     * Set by startTransactionOnInterfaces and startAppSelection and read by the later steps, so
     * the continue methods must follow a startTransaction call;
     * continueTransactionWithDccSelection and the task-failure handlers dereference it without a
     * null check.
     */
    CardProcessingStartTransactionListener startTransactionListener;

    /**
     * Passes the accessory to the superclass; the configuration and delay are kept for the
     * lifetime of the module.
     */
    public MockCardProcessingModule(MockConfiguration configuration, PaymentAccessory paymentAccessory, MockDelay delay) {
        super(paymentAccessory);
        this.configuration = configuration;
        this.delay = delay;
    }

    /**
     * Builds payment details for the given source with ICC data fixed per scheme.
     * PaymentDetailsScheme.MASTERCARD gets one set of application name, identifier, masked number,
     * SRED data and ARQC TLV objects, and any other configured scheme, including null, falls to
     * the VISA set.
     */
    private DefaultPaymentDetails buildPaymentDetails(PaymentDetailsSource source) {

        DefaultPaymentDetails paymentDetails = new DefaultPaymentDetails();
        paymentDetails.setSource(source);

        IccInformation iccInformation = new IccInformation();
        // The card sequence number and expiration date are the same for both schemes.
        iccInformation.setCardSequenceNumber("2");
        iccInformation.setExpirationDate("200606");

        // ICC fields are written through a PaymentDetailsIccWrapper around paymentDetails; the
        // wrapper itself is discarded and only paymentDetails is returned.
        PaymentDetailsIccWrapper wrapper = new PaymentDetailsIccWrapper(paymentDetails);
        wrapper.setIccInformation(iccInformation);

        if (configuration.getPaymentDetailsScheme() == PaymentDetailsScheme.MASTERCARD) {
            paymentDetails.setScheme(PaymentDetailsScheme.MASTERCARD);
            wrapper.setApplicationName("Mocked MasterCard");
            wrapper.setApplicationIdentifier(EnDecodeHelper.toHex("a0000000041010"));

            iccInformation.setMaskedAccountNumber("541333******0045");
            iccInformation.setSredData("0de70cc437d4a3b263af9b3b51203bf7dcf31a37279ee329");
            iccInformation.setSredKSN("ffff9900022222e00265");


            // The ARQC data comes from parsing a fixed hex block with TLVHelper on every call.
            wrapper.setDataArqc(TLVHelper.deserializeFlatTlvObjects(ByteHelper.fromHexString("9F2701809F360200199F2608C9963104653807E69F3901059F4104000000515F3401039F10120210A0000F240000420300000000000000FF9F37042B4B2523950500000480009A031405149F21031034319C01005F2A020978820258009F1A0202769F34034203009F3303E040C89F3501229F1E0831323334353637388408A0000000041010029F090200029B02E8009F0607A00000000410109F02060000000010009F03060000000000009F120A4D6173746572436172645F25030401015F280200569F4502DAC09F0E0500000000009F0F05F870A498009F0D05FC50A000009F4005F000F0A0019F160F2020202020202020202020202020205F20104D54495030382D32204D4344203930415F2D06656E646566729F080200025F3601025F300202018E1C0000000000000000410342031E031F00000000000000000000000000")));
        } else {
            // The scheme is set to VISA here even when the configuration names a scheme other than
            // MASTERCARD or VISA.
            paymentDetails.setScheme(PaymentDetailsScheme.VISA);
            wrapper.setApplicationName("Mocked VISA");
            wrapper.setApplicationIdentifier(EnDecodeHelper.toHex("A0000000031010"));

            iccInformation.setMaskedAccountNumber("476173******0119");
            iccInformation.setSredData("8738ccd2aa71b0766d77a23f833bd9ede284304c68ff91f0");
            iccInformation.setSredKSN("ffff9900022222e0025f");

            wrapper.setDataArqc(TLVHelper.deserializeFlatTlvObjects(ByteHelper.fromHexString("9F2701809F360200729F2608A396CC549D69B3DB9F3901059F41040000004F5F3401019F100706010A03A000009F3704B713B895950500000480009A031405149F21031015039C01005F2A02097882025C009F1A0202769F34030203009F3303E040C89F3501229F1E0831323334353637388407A00000000310109F0902008C9B02E8009F0607A00000000310109F02060000000010009F03060000000000009F120F4352454449544F20444520564953415F25030907015F280208409F4502DAC59F0E0500100000009F0F05F0400098009F0D05F0400088009F4005F000F0A0019F160F2020202020202020202020202020205F201A56495341204143515549524552205445535420434152442030319F0802008C5F3601025F300202018E1C00000000000000001E0302031F000000000000000000000000000000")));
        }
        return paymentDetails;
    }

    /**
     * Returns magstripe data with SRED data and KSN chosen by scheme: MASTERCARD and VALUE_LINK
     * have their own track strings, and every other scheme, including null, gets the remaining
     * set.
     */
    private MagstripeInformation buildMagstripeInformation(PaymentDetailsScheme scheme) {

        MagstripeInformation information;
        String sredKsn;

        if (scheme == PaymentDetailsScheme.MASTERCARD) {
            information = new MagstripeInformation(";510000*********0069=1412101085130111?<");
            information.setSredData("bb1380f00f839e062bfa1c47c0e9bb790ba11520bb29b0cd04acff8a6078dc1dbee66ddcefb2308caa8ff0812d864d9d");
            sredKsn = "ffff0203d1daa400000d";
        } else if (scheme == PaymentDetailsScheme.VALUE_LINK) {
            information = new MagstripeInformation("601056XXXXXX4481D0001000XXXXXXXXXXXXX");
            information.setSredData("91F21042A18C4FF914477ED4329BDBDF30AC7235FE0ACD66DDEA3093138CCE28617C156D8AD356AA35DBE1BFF9247CC69FBEEFD74E63D6BB09C186B09ABCCDDF4671DAAFC1E1338423B25A2B1B2BE3B1E43015915C8CC100CAE138029496147A545B88FEB85E60EEBE98E62B4DF0C52ABE2556015049BE410080972A3A926B07");
            sredKsn = "FFFF99000200068004A8";
        } else {
            information = new MagstripeInformation(";476173XXXXXX0671=15121011350607689?6");
            information.setSredData("9ad308d38b76c96276e5630d4031c4fe51bebe68621100aa7cb7e684aa0d559c5b4c3e3edbe66635");
            sredKsn = "ffff0203d1daa4000009";
        }

        // The KSN is set after the branch, so each of the three cases gets one from a single call.
        information.setSredKSN(sredKsn);
        return information;
    }

    /**
     * Runs on a background task: waits the long delay, then reports a MAGSTRIPE card with
     * magstripe data for the configured scheme; the null return only completes the task.
     */
    private Object detectMagstripeCard(CardProcessingDetectCardListener listener) throws Exception {

        delay.waitDelayLong();
        MagstripeInformation magstripeInformation = buildMagstripeInformation(configuration.getPaymentDetailsScheme());
        listener.success(mAccessory, CardType.MAGSTRIPE, magstripeInformation);
        return null;
    }
    /**
     * Marks the transaction DECLINED with the given code and empty text fields, then stores fixed
     * TLV data as the AAC data of its payment details, so the transaction must already carry
     * payment details.
     */
    private void declineWithStatusCode(DefaultTransaction transaction, TransactionStatusDetailsCodes errorCode) {
        transaction.setStatus(TransactionStatus.DECLINED);
        transaction.setStatusDetails(new DefaultTransactionStatusDetails(errorCode, "", ""));
        PaymentDetailsIccWrapper wrapper = new PaymentDetailsIccWrapper(transaction.getPaymentDetails());
        wrapper.setDataAac(TLVHelper.deserializeFlatTlvObjects(ByteHelper.fromHexString("8a0101")));
    }

    /**
     * Handles the NFC start path with NFC already removed from activeInterfaces. Source MAGSTRIPE
     * needs MAGSTRIPE among the remaining interfaces, and source ICC or ICC_WITH_MULTIPLE_APPS
     * needs ICC; if it is missing, the method returns without calling the listener. For example,
     * source MAGSTRIPE with interfaces {NFC, ICC} leaves {ICC}, and nothing happens. Any other
     * source starts at once with payment details.
     */
    private void startTransactionOnInterfaces(DefaultTransaction transaction, EnumSet<ActiveInterface> activeInterfaces, CardProcessingStartTransactionListener startTransactionListener) {

        // Stored before any branch, so the background tasks and later continue calls use this
        // listener even when the method returns early.
        this.startTransactionListener = startTransactionListener;
        if (configuration.getPaymentAccessorySource() == PaymentAccessorySource.MAGSTRIPE) {
            if (!activeInterfaces.contains(ActiveInterface.MAGSTRIPE)) {
                return;
            }

            Task.callInBackground(() -> offerAlternativeMagstripeCard(startTransactionListener, transaction));
        } else if (configuration.getPaymentAccessorySource() == PaymentAccessorySource.ICC || configuration.getPaymentAccessorySource() == PaymentAccessorySource.ICC_WITH_MULTIPLE_APPS) {
            if (!activeInterfaces.contains(ActiveInterface.ICC)) {
                return;
            }

            Task.callInBackground(() -> offerAlternativeIccCard(startTransactionListener, transaction));
        } else {
            // With exactly one gateway-allowed source that source is used; with zero or several,
            // NFC_MAGSTRIPE is used. For example, allowed sources {ICC} start as ICC, while {ICC,
            // NFC_MAGSTRIPE} start as NFC_MAGSTRIPE.
            if (configuration.getGatewayProcessingOptionsAllowedSources().size() == 1) {
                // Only ONLINE_PIN enables the PIN step here, so PIN_ASK_OK or PIN_WRONG without
                // ONLINE_PIN skip handleOnlinePin on this path.
                boolean onlinePin = configuration.getPaymentAccessoryOptions().contains(PaymentAccessoryOptions.ONLINE_PIN);
                startWithPaymentSource(transaction, configuration.getGatewayProcessingOptionsAllowedSources().iterator().next(), onlinePin);
            } else {
                // Otherwise start with NFC magstripe
                boolean onlinePin = configuration.getPaymentAccessoryOptions().contains(PaymentAccessoryOptions.ONLINE_PIN);
                startWithPaymentSource(transaction, PaymentDetailsSource.NFC_MAGSTRIPE, onlinePin);
            }
        }
    }

    /**
     * Handles the non-NFC start path. With ICC_WITH_MULTIPLE_APPS it offers two applications,
     * indexes 0 and 1, for the configured scheme; otherwise it starts directly as ICC with the PIN
     * step enabled.
     */
    private void startAppSelection(DefaultTransaction transaction, CardProcessingStartTransactionListener startTransactionListener) {

        this.startTransactionListener = startTransactionListener;

        if (configuration.getPaymentAccessorySource() == PaymentAccessorySource.ICC_WITH_MULTIPLE_APPS) {
            ArrayList<ApplicationInformation> applicationInformationList = new ArrayList<>();
            ApplicationInformation differentDebitInformation;
            if (configuration.getPaymentDetailsScheme() == PaymentDetailsScheme.MASTERCARD) {
                applicationInformationList.add(new DefaultApplicationInformation(0, "Mocked MasterCard", "a000000004101001"));
                differentDebitInformation = new DefaultApplicationInformation(1, "Mocked MasterCard Checkings", "a000000004101002");
            } else {
                applicationInformationList.add(new DefaultApplicationInformation(0, "Mocked VISA", "A000000003101001"));
                differentDebitInformation = new DefaultApplicationInformation(1, "Mocked VISA DEBIT", "A000000003101002");
            }
            applicationInformationList.add(differentDebitInformation);

            // Nothing further happens until the caller answers through
            // continueTransactionWithAppSelection.
            this.startTransactionListener.appSelection(mAccessory, transaction, applicationInformationList);
        } else {
            // Passing true lets handleOnlinePin act on any of PIN_ASK_OK, PIN_WRONG or ONLINE_PIN.
            startWithPaymentSource(transaction, PaymentDetailsSource.ICC, true);
        }
    }

    /**
     * Background body for the MAGSTRIPE source: after the long delay it reports a magstripe card
     * with the configured scheme's data as an alternative card.
     */
    private Void offerAlternativeMagstripeCard(CardProcessingStartTransactionListener startTransactionListener, DefaultTransaction transaction) throws Exception {
        delay.waitDelayLong();

        MagstripeInformation magstripeInformation = buildMagstripeInformation(configuration.getPaymentDetailsScheme());
        startTransactionListener.alternativeCard(mAccessory, transaction, CardType.MAGSTRIPE, magstripeInformation, false);
        return null;
    }

    /**
     * Background body for the ICC sources: after the long delay it reports an ICC alternative card
     * without card data.
     */
    private Void offerAlternativeIccCard(CardProcessingStartTransactionListener startTransactionListener, DefaultTransaction transaction) throws Exception {
        delay.waitDelayLong();

        startTransactionListener.alternativeCard(mAccessory, transaction, CardType.ICC, null, false);
        return null;
    }

    /**
     * Replaces the transaction's payment details with freshly built ones and optionally runs the
     * PIN step. It then continues on a background task, and any failure of that task, such as an
     * exception thrown inside continueAfterAppSelection, is reported through reportTaskFailure.
     */
    private void startWithPaymentSource(DefaultTransaction transaction, PaymentDetailsSource source, boolean onlinePin) {
        transaction.setPaymentDetails(buildPaymentDetails(source));
        if (onlinePin) {
            // A true result means handleOnlinePin has already cancelled or scheduled a decline, so
            // continuing would report a second outcome.
            if (handleOnlinePin(transaction, startTransactionListener)) {
                return;
            }
        }
        // Uses the startTransactionListener field, not a parameter, so the field must be set
        // before this call; both start paths set it first.
        Task.callInBackground(() -> continueAfterAppSelection(transaction)).continueWith((task) -> reportTaskFailure(transaction, task));
    }


    @Override
    public void abortTransaction(DefaultTransaction transaction, CardProcessingAbortTransactionListener listener) {
        if (listener != null) {
            listener.failure(mAccessory, transaction, new DefaultMposError(ErrorType.TRANSACTION_ERROR, "DefaultTransaction aborted"));
        }
    }

    @Override
    public void continueTransactionWithAppSelection(DefaultTransaction transaction, ApplicationInformation appInformation, GenericOperationSuccessFailureListener<PaymentAccessory, DefaultTransaction> listener) {

        // Success is posted on a background task while the restart below runs on the calling
        // thread, so the two may arrive in either order.
        Task.callInBackground(() -> signalOperationSuccess(listener));

        // The selected application is not used
        startWithPaymentSource(transaction, PaymentDetailsSource.ICC, true);
    }

    /**
     * Reports success with a null result; a null listener is skipped.
     */
    private Object signalOperationSuccess(GenericOperationSuccessFailureListener listener) throws Exception {
        if (listener != null) {
            listener.onOperationSuccess(mAccessory, null);
        }
        return null;
    }

    /**
     * Decides the outcome after application selection from the configured behavior.
     * DECLINE_OFFLINE declines with DECLINED_CARD_OR_TERMINAL_DECLINED, ABORT cancels as
     * USER_CANCELED, and ERROR fails with ACCESSORY_ERROR. Any other behavior lets the listener
     * decide between identifying only and going on to DCC and online authorization.
     */
    private Object continueAfterAppSelection(DefaultTransaction transaction) throws Exception {

        // Without a start listener there is nobody to report to, so the task ends without a
        // callback.
        if (startTransactionListener == null) {
            return null;
        }

        delay.waitDelayLong(Breakpoint.CONTINUE_TRANSACTION_AFTER_APPLICATION_SELECTION);
        boolean declineInsteadOfApprove = configuration.getPaymentAccessoryBehavior().equals(PaymentAccessoryBehavior.DECLINE_OFFLINE);
        if (declineInsteadOfApprove) {

            declineWithStatusCode(transaction, TransactionStatusDetailsCodes.DECLINED_CARD_OR_TERMINAL_DECLINED);
            startTransactionListener.declined(mAccessory, transaction);

        } else if (configuration.getPaymentAccessoryBehavior().equals(PaymentAccessoryBehavior.ABORT)) {

            startTransactionListener.cancel(mAccessory, transaction, CancelReason.USER_CANCELED);

        } else if (configuration.getPaymentAccessoryBehavior().equals(PaymentAccessoryBehavior.ERROR)) {

            DefaultMposError error = new DefaultMposError(ErrorType.ACCESSORY_ERROR);
            startTransactionListener.failure(mAccessory, transaction, error);

        } else {

            // Runs after handleOnlinePin, so ASK_SIGNATURE overrides a PIN verification method set
            // there; the cast needs the DefaultPaymentDetails built by startWithPaymentSource.
            if (configuration.getPaymentAccessoryOptions().contains(PaymentAccessoryOptions.ASK_SIGNATURE)) {
                DefaultPaymentDetails paymentDetails = (DefaultPaymentDetails)transaction.getPaymentDetails();
                paymentDetails.setCustomerVerificationDetailed(PaymentDetailsCustomerVerificationDetailed.SIGNATURE);
            }

            // A false answer from the listener ends here with identified, skipping DCC and
            // authorization.
            if (startTransactionListener.continueAfterIdentification(mAccessory, transaction)) {
                // The transaction must already carry DefaultDccDetails; a null or other type
                // throws, which faults the task and reaches reportTaskFailure as a failure.
                if (configuration.getGatewayOptions().contains(MockConfiguration.GatewayOptions.DCC_SUPPORTED)) {
                    DefaultDccDetails dccDetails = (DefaultDccDetails) transaction.getDccDetails();
                    dccDetails.setStatusDetails(DccStatusDetails.APPLIED);
                    dccDetails.setSupportedSchemes(EnumSet.of(PaymentDetailsScheme.VISA, PaymentDetailsScheme.MASTERCARD));
                    // A true answer stops here without onlineAuthorization;
                    // continueTransactionWithDccSelection issues it later.
                    if (startTransactionListener.dccSelection(mAccessory, transaction)) {
                        return null;
                    }
                }
                startTransactionListener.onlineAuthorization(mAccessory, transaction);
            } else {
                startTransactionListener.identified(mAccessory, transaction);
            }
        }
        return null;
    }

    /**
     * Continuation of startWithPaymentSource's task. A cancelled or faulted task is reported as a
     * failure wrapping the task's error, and a normal completion adds nothing because the task has
     * already reported.
     */
    private Object reportTaskFailure(DefaultTransaction transaction, Task task) throws Exception {
        if (task.isCancelled() || task.isFaulted()) {
            startTransactionListener.failure(mAccessory, transaction, new DefaultMposError(task.getError()));
        }
        return null;
    }

    @Override
    public void continueTransactionWithDccSelection(DefaultTransaction transaction, CardProcessingContinueTransactionListener listener) {
        // Calls onlineAuthorization synchronously on the caller's thread and needs
        // startTransactionListener to be set.
        super.continueTransactionWithDccSelection(transaction, listener);
        startTransactionListener.onlineAuthorization(mAccessory, transaction);
    }

    @Override
    public void continueTransactionWithOnlineAuthorization(final DefaultTransaction transaction, boolean successful, final CardProcessingContinueTransactionListener listener) {
        // The result is worked out on a background task; failOnTaskError turns any exception from
        // it into a failure on the start listener, not on the listener passed here.
        Task.callInBackground(() -> completeOnlineAuthorization(listener, transaction)).continueWith((task) -> failOnTaskError(transaction, task));
    }

    /**
     * Confirms the continue request to its listener first, then, after a long delay, gives the
     * final outcome on the start listener. The transaction is declined when it is an OFFLINE-mode
     * ICC transaction, when the behavior is DECLINE_ONLINE, or when the configuration's workflow
     * behaviors include QUICK_CHIP; otherwise it is approved. For example, an ONLINE-mode
     * NFC_MAGSTRIPE transaction with none of those settings is approved.
     */
    private Object completeOnlineAuthorization(CardProcessingContinueTransactionListener listener, DefaultTransaction transaction) throws Exception {

        if (listener != null) {
            listener.success(mAccessory, transaction);
        }

        // The listener success above has already been sent, so a missing start listener only skips
        // the final outcome.
        if (startTransactionListener == null) {
            return null;
        }

        delay.waitDelayLong(Breakpoint.CONTINUE_TRANSACTION_WITH_ONLINE_AUTHORIZATION);
        boolean declineInsteadOfApprove = transaction.getMode() == TransactionMode.OFFLINE && transaction.getPaymentDetails().getSource() == PaymentDetailsSource.ICC;
        declineInsteadOfApprove = declineInsteadOfApprove || configuration.getPaymentAccessoryBehavior().equals(PaymentAccessoryBehavior.DECLINE_ONLINE);
        // QUICK_CHIP is read from the configuration, not from the processing behaviors passed to
        // startTransaction.
        declineInsteadOfApprove = declineInsteadOfApprove || configuration.getProcessingWorkflowBehaviors().contains(ProcessingOptions.Behavior.QUICK_CHIP);
        if (declineInsteadOfApprove) {

            declineWithStatusCode(transaction, TransactionStatusDetailsCodes.DECLINED_CARD_OR_TERMINAL_DECLINED);
            startTransactionListener.declined(mAccessory, transaction);
        } else {
            startTransactionListener.approved(mAccessory, transaction);
        }
        return null;
    }

    /**
     * Same check as reportTaskFailure, applied to the online-authorization task.
     */
    private Object failOnTaskError(DefaultTransaction transaction, Task task) throws Exception {
        if (task.isCancelled() || task.isFaulted()) {
            startTransactionListener.failure(mAccessory, transaction, new DefaultMposError(task.getError()));
        }
        return null;
    }

    @Override
    public void detectCardOnInterface(final EnumSet<ActiveInterface> activeInterfaces, final EnumSet<CardProcessingTrait> cardProcessingTraits, final CardProcessingDetectCardListener listener) {
        if (configuration.getPaymentAccessorySource() == PaymentAccessorySource.MAGSTRIPE) {
            if (!activeInterfaces.contains(ActiveInterface.MAGSTRIPE)) {
                return;
            }

            if (configuration.getPaymentAccessoryBehavior() == PaymentAccessoryBehavior.ABORT) {
                // The ABORT cancel is synchronous on the caller's thread, unlike the delayed
                // success.
                listener.cancel(mAccessory, CancelReason.USER_CANCELED);
            } else {
                Task.callInBackground(() -> detectMagstripeCard(listener));
            }
        } else {

            if (!activeInterfaces.contains(ActiveInterface.ICC)) {
                return;
            }

            Task.callInBackground(() -> detectEmvCard(listener));
        }
    }

    /**
     * Reports an EMV card with no card data after the long delay tagged DETECT_CARD_ON_INTERFACE.
     */
    private Void detectEmvCard(CardProcessingDetectCardListener listener) throws Exception {
        delay.waitDelayLong(Breakpoint.DETECT_CARD_ON_INTERFACE);
        listener.success(mAccessory, CardType.EMV, null);
        return null;
    }

    @Override
    public void detectCardRemoval(CardProcessingRemoveCardListener listener, boolean required) {
        Task.callInBackground(() -> waitForCardRemoval(listener));
    }

    /**
     * Waits the short delay tagged DETECT_CARD_REMOVAL, then reports success; a null listener only
     * skips the callback.
     */
    private Object waitForCardRemoval(CardProcessingRemoveCardListener listener) throws Exception {
        delay.waitDelayShort(Breakpoint.DETECT_CARD_REMOVAL);
        if (listener != null) {
            listener.success(mAccessory);
        }
        return null;
    }

    /**
     * Sends numberOfEnteredPINs + 1 UPDATED updates counting from 0 up to numberOfEnteredPINs,
     * with a 30 ms sleep after each, on the calling thread. For example, 4 gives counts 0, 1, 2, 3
     * and 4 and about 150 ms of sleeping, while a negative count sends nothing.
     */
    private void showPinEntryUpdates(Transaction transaction, CardProcessingStartTransactionListener listener, int numberOfEnteredPINs) {
        for (int i = 0; i <= numberOfEnteredPINs; i++) {
            DefaultPinInformation updatePinInformation = new DefaultPinInformation(PinInformationStatus.UPDATED, PinInformation.PinType.ANY, i);
            // The display text is rebuilt for each count from the accessory's display line width
            // and locale.
            String[] pinUpdateText = DefaultPinInformation.constructPINEntryText(updatePinInformation, mAccessory.getDisplayModule().getLineWidth(), mAccessory.getLocale());
            notifyPinUpdate(transaction, updatePinInformation, pinUpdateText, listener);

            try {
                //noinspection BusyWait
                Thread.sleep(30L);
            } catch (InterruptedException e) {
                e.printStackTrace();
                Thread.currentThread().interrupt();
                throw new RuntimeException("Unhandled thread interrupt");
            }
        }
    }

    /**
     * A null listener sends the update as a PIN AccessoryDisplayedTextUpdateBusEvent on the shared
     * bus instead; requestPIN relies on this by always passing null.
     */
    private void notifyPinUpdate(Transaction transaction, PinInformation pinInformation, String[] pinDisplay, CardProcessingStartTransactionListener listener) {
        if (listener != null) {
            listener.pinUpdate(mAccessory, (DefaultTransaction) transaction, pinInformation, pinDisplay);
        } else { // no listener: post the update on the bus
            BusProvider.getInstance().post(new AccessoryDisplayedTextUpdateBusEvent(null, DisplayUpdateType.PIN, new DefaultPINDisplayUpdateSupport(mAccessory, pinInformation)));
        }
    }

    /**
     * Simulates PIN entry for PIN_ASK_OK, PIN_WRONG and ONLINE_PIN and returns true when it has
     * settled the outcome itself. ONLINE_PIN and PIN_ASK_OK return false so the transaction
     * continues, ABORT cancels, and PIN_WRONG alone declines with DECLINED_PIN_WRONG after a
     * delay. For example, options {PIN_WRONG} send STARTED, five UPDATED counts and INCORRECT,
     * followed by a delayed declined.
     */
    private boolean handleOnlinePin(DefaultTransaction transaction, CardProcessingStartTransactionListener startTransactionListener) {
        EnumSet<PaymentAccessoryOptions> options = configuration.getPaymentAccessoryOptions();

        if (!options.contains(PaymentAccessoryOptions.PIN_ASK_OK) &&
                !options.contains(PaymentAccessoryOptions.PIN_WRONG) &&
                !options.contains(PaymentAccessoryOptions.ONLINE_PIN)) {
            // Without any of the three options no PIN step happens, and the caller continues
            // normally.
            return false;
        }

        PaymentDetailsCustomerVerificationDetailed cvmResult;
        // ONLINE_PIN takes precedence, so with both ONLINE_PIN and PIN_WRONG the verification
        // method is PIN_ONLINE and the transaction is not declined.
        if (options.contains(PaymentAccessoryOptions.ONLINE_PIN)) {
            cvmResult = PaymentDetailsCustomerVerificationDetailed.PIN_ONLINE;
        } else {
            cvmResult = PaymentDetailsCustomerVerificationDetailed.PIN_OFFLINE_ENCIPHERED;
        }
        // Set before any callback so that listeners see the chosen verification method; the cast
        // relies on the details built by buildPaymentDetails.
        DefaultPaymentDetails paymentDetails = (DefaultPaymentDetails)transaction.getPaymentDetails();
        paymentDetails.setCustomerVerificationDetailed(cvmResult);


        DefaultPinInformation startPinInformation = new DefaultPinInformation(PinInformationStatus.STARTED, PinInformation.PinType.ONLINE, 0);
        String[] pinStartText = DefaultPinInformation.constructPINEntryText(startPinInformation, mAccessory.getDisplayModule().getLineWidth(), mAccessory.getLocale());
        startTransactionListener.pinUpdate(mAccessory, transaction, startPinInformation, pinStartText);


        // PIN_LAST_TRY or PIN_RETRY add a first round of five updates followed by LAST_TRY, or by
        // INCORRECT when PIN_RETRY is present, before the main round.
        if (options.contains(PaymentAccessoryOptions.PIN_LAST_TRY) || options.contains(PaymentAccessoryOptions.PIN_RETRY)) {
            showPinEntryUpdates(transaction, startTransactionListener, 4);

            PinInformationStatus lastTryStatus = PinInformationStatus.LAST_TRY;
            if (options.contains(PaymentAccessoryOptions.PIN_RETRY)) {
                lastTryStatus = PinInformationStatus.INCORRECT;
            }
            DefaultPinInformation lastTryPinInformation = new DefaultPinInformation(lastTryStatus, PinInformation.PinType.ONLINE, 0);
            String[] pinLastTryText = DefaultPinInformation.constructPINEntryText(lastTryPinInformation, mAccessory.getDisplayModule().getLineWidth(), mAccessory.getLocale());
            startTransactionListener.pinUpdate(mAccessory, transaction, lastTryPinInformation, pinLastTryText);
        }



        // Under ABORT the entry stops after counts 0 to 2, and the cancel ends the PIN step, so
        // the caller must not continue.
        if (MockConfiguration.PaymentAccessoryBehavior.ABORT == configuration.getPaymentAccessoryBehavior()) {
            showPinEntryUpdates(transaction, startTransactionListener, 2);
            startTransactionListener.cancel(mAccessory, transaction, CancelReason.USER_CANCELED);
            return true;
        }

        showPinEntryUpdates(transaction, startTransactionListener, 4);

        if (options.contains(PaymentAccessoryOptions.ONLINE_PIN)) {
            // Default path for online pin, finish normally
            return false;
        }

        if (options.contains(PaymentAccessoryOptions.PIN_ASK_OK)) {
            // With PIN_ASK_OK the entry completes with a count of 4 and the transaction continues.
            DefaultPinInformation completeInformation = new DefaultPinInformation(PinInformationStatus.COMPLETED, PinInformation.PinType.ONLINE, 4);
            String[] pinCompleteText = DefaultPinInformation.constructPINEntryText(completeInformation, mAccessory.getDisplayModule().getLineWidth(), mAccessory.getLocale());
            startTransactionListener.pinUpdate(mAccessory, transaction, completeInformation, pinCompleteText);
            return false;
        } else if (options.contains(PaymentAccessoryOptions.PIN_WRONG)) {
            // Reached only with PIN_WRONG, since ONLINE_PIN and PIN_ASK_OK have returned above and
            // the opening check required one of the three.
            DefaultPinInformation failedInformation = new DefaultPinInformation(PinInformationStatus.INCORRECT, PinInformation.PinType.ONLINE, 4);
            String[] pinFailedText = DefaultPinInformation.constructPINEntryText(failedInformation, mAccessory.getDisplayModule().getLineWidth(), mAccessory.getLocale());
            startTransactionListener.pinUpdate(mAccessory, transaction, failedInformation, pinFailedText);
        }

        // The decline details are set now, but the declined callback follows on a background task
        // after the long delay.
        declineWithStatusCode(transaction, TransactionStatusDetailsCodes.DECLINED_PIN_WRONG);

        Task.callInBackground(() -> declineTransaction(startTransactionListener, transaction));
        return true;
    }

    /**
     * Background body for the PIN_WRONG decline: waits the long delay, then reports declined.
     */
    private Object declineTransaction(CardProcessingStartTransactionListener startTransactionListener, DefaultTransaction transaction) throws Exception {
        delay.waitDelayLong();
        startTransactionListener.declined(mAccessory, transaction);
        return null;
    }

    @Override
    public void requestPIN(DefaultTransaction transaction, boolean skippable, CardProcessingRequestPINListener listener) {
        EnumSet<PaymentAccessoryOptions> options = configuration.getPaymentAccessoryOptions();

        if (PaymentAccessoryBehavior.ABORT == configuration.getPaymentAccessoryBehavior()) {
            listener.cancel(mAccessory, transaction);
        } else if (options.contains(PaymentAccessoryOptions.PIN_BYPASS)) {
            DefaultPinInformation pinBypassInformation = new DefaultPinInformation(PinInformationStatus.UPDATED, PinInformation.PinType.ANY, 0);
            notifyPinUpdate(transaction, pinBypassInformation, DefaultPinInformation.constructPINEntryText(pinBypassInformation, mAccessory.getDisplayModule().getLineWidth(), mAccessory.getLocale()), null);
            delay.waitDelayShort();
            listener.bypass(mAccessory, transaction);
        } else {
            showPinEntryUpdates(transaction, null, 4);

            byte[] pinBlock = ByteHelper.fromHexString("BD52CFFC08402010");
            byte[] pinKsn = ByteHelper.fromHexString("000101026BDE5C000006");

            listener.success(mAccessory, transaction, pinBlock, pinKsn, null, null);
        }
    }

    @Override
    public void setNewTransaction(DefaultTransaction newTransaction) {
    }


@Override
public void startTransaction(final DefaultTransaction transaction, final boolean detectCard, final AidEvaluator aidEvaluator, final EnumSet<ProcessingOptions.Behavior> processingWorkflowBehaviors, EnumSet<ActiveInterface> activeInterfaces, Function1<? super ActiveInterface, ? extends CardProcessingStartTransactionListener> f) {
    if (activeInterfaces.contains(ActiveInterface.NFC)) {
        EnumSet<ActiveInterface> interfaces = activeInterfaces.clone();
        interfaces.remove(ActiveInterface.NFC);

        startTransactionOnInterfaces(transaction, interfaces, f.invoke(ActiveInterface.NFC));
    } else {
        startAppSelection(transaction, f.invoke(ActiveInterface.ICC));
    }
}
}
