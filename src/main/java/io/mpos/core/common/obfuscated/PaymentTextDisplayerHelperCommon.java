/*
 * Turns localization prompts and transaction status codes into text for a payment accessory's
 * display, and tells listeners what was shown. Most show methods build localized lines from the
 * prompt, transaction type, workflow type and arguments, pick an HTML layout with
 * resolveDisplayType, and send it to the accessory. On success they post the shown text as a bus
 * event and report back to the caller after a fixed delay. Status prompts first localize the
 * status code, then feed that text into the outer prompt as its arguments. A null accessory is
 * logged and, where a listener is given, reported as success with null values.
 */
package io.mpos.core.common.obfuscated;

import bolts.Task;

import io.mpos.accessories.Accessory;
import io.mpos.accessories.displayupdate.DisplayUpdateType;
import io.mpos.accessories.payment.PaymentAccessory;
import io.mpos.errors.MposError;
import io.mpos.logger.Log;
import io.mpos.paymentdetails.ContactlessIndicatorState;
import io.mpos.shared.accessories.displayupdate.DefaultContactlessStatusDisplayUpdateSupport;
import io.mpos.shared.accessories.displayupdate.DefaultDisplayUpdateSupport;
import io.mpos.shared.accessories.modules.DisplayHtmlData;
import io.mpos.shared.accessories.modules.DisplayHtmlDataType;
import io.mpos.shared.accessories.modules.listener.GenericOperationSuccessFailureListener;
import io.mpos.shared.accessories.modules.listener.GenericOperationSuccessFailureListenerFactory;
import io.mpos.shared.events.BusProvider;
import io.mpos.shared.events.providercomponent.AccessoryDisplayedTextUpdateBusEvent;
import io.mpos.shared.localization.LocalizationPrompt;
import io.mpos.shared.localization.LocalizationPromptParameters;
import io.mpos.shared.localization.LocalizationServer;
import io.mpos.shared.processors.payworks.services.response.dto.serialization.TransactionStatusDetailsCodesSerializer;
import io.mpos.transactions.Currency;
import io.mpos.transactions.TransactionStatusDetailsCodes;
import io.mpos.transactions.TransactionType;
import io.mpos.transactions.TransactionWorkflowType;

import java.math.BigDecimal;
import java.util.Arrays;

import javax.inject.Inject;

/**
 * Holds no fields besides the log tag and works only on its parameters, so one instance can be
 * shared across accessories and transactions.
 */
public class PaymentTextDisplayerHelperCommon implements PaymentAccessoryDisplay {

    /**
     * Log tag used for every accessory==null error message in this class.
     */
    private static final String TAG = "PaymentTextDisplayerHelperCommon";

    //
    // === Constructor
    //

    @Inject
    public PaymentTextDisplayerHelperCommon() {}

    //
    // === Private Methods
    //

    private DisplayHtmlDataType resolveDisplayType(LocalizationPrompt prompt, TransactionStatusDetailsCodes statusDetailsCodes, BigDecimal amount, Currency currency, String[] processingDisplayText, boolean isCardPresent) {
        // GenericType is the fallback for any prompt not listed below, and for with-status prompts
        // whose code is null or matches none of the rules.
        DisplayHtmlDataType displayType = DisplayHtmlDataType.GenericType.INSTANCE;
        switch (prompt) {
            case INSERT_CARD:
            case SWIPE_CARD:
            case INSERT_OR_SWIPE_CARD:
            case CARD_NOT_SUPPORTED_MAGSTRIPE:
            case CARD_NOT_SUPPORTED_NFC:
            case CARD_NOT_SUPPORTED_ICC_MAGSTRIPE:
                // Card-entry and card-not-supported prompts all use the present-card layout with
                // amount and currency; from showPrompt both of those are null.
                displayType = new DisplayHtmlDataType.StandardType.PresentCard(currency, amount);
                break;
            case REMOVE_CARD_WITH_SIGNATURE:
            case REMOVE_CARD_WITH_IDENTIFICATION:
            case REMOVE_CARD_WITH_PROCESSING:
            case AUTHORIZING_TRANSACTION_REMOVE_CARD:
                // Reads the first two localized lines, so the text for these prompts must have at
                // least two entries or this throws ArrayIndexOutOfBoundsException.
                displayType = new DisplayHtmlDataType.StandardType.RemoveCard(currency, amount, processingDisplayText[0], processingDisplayText[1]);
                break;
            case REMOVE_CARD:
                // Plain REMOVE_CARD uses only the first line, puts it in the second slot and
                // leaves the first slot null, so one localized line is enough here.
                displayType = new DisplayHtmlDataType.StandardType.RemoveCard(currency, amount, null, processingDisplayText[0]);
                break;
            case COMPLETING_TRANSACTION:
            case WAITING_FOR_PROCESSOR_APPROVAL:
            case AUTHORIZING_TRANSACTION:
            case PROVIDE_SIGNATURE:
            case TRANSACTION_ABORTING:
            case PROCESSING_TRANSACTION:
                // In-flight steps, including signature and aborting, all share the processing
                // layout.
                displayType = new DisplayHtmlDataType.StandardType.Processing(currency, amount);
                break;
            case REMOVE_CARD_WITH_STATUS:
            case COMPLETED_WITH_STATUS:
                // Only the two with-status prompts look at the status code, and
                // displayPromptInternal always passes null, so from that path they fall through to
                // GenericType.
                if (statusDetailsCodes == TransactionStatusDetailsCodes.APPROVED) {
                    displayType = new DisplayHtmlDataType.StandardType.ResultType.Approved(currency, amount, isCardPresent);
                }
                else if (statusDetailsCodes == TransactionStatusDetailsCodes.PENDING_AWAITING_FINALIZATION) {
                    // A transaction pending finalization is shown as still processing, not as a
                    // result.
                    displayType = new DisplayHtmlDataType.StandardType.Processing(currency, amount);
                }
                else if (statusDetailsCodes != null) {
                    // Any other code is classified by its enum name, lowercased and searched
                    // anywhere for the three words; for example, a name containing DECLINED
                    // lowercases to one containing "declined" and gets the declined layout, while
                    // a name with none of the words keeps GenericType.
                    String statusDetailsCodeLowercase = statusDetailsCodes.name().toLowerCase();
                    if (statusDetailsCodeLowercase.contains("declined") || statusDetailsCodeLowercase.contains("aborted") || statusDetailsCodeLowercase.contains("error")) {
                        displayType = new DisplayHtmlDataType.StandardType.ResultType.Declined(currency, amount, isCardPresent);
                    }
                }
                break;
        }
        return displayType;
    }

    //
    // === Public Methods
    //

    @Override
    public String[] buildPromptText(PaymentAccessory paymentAccessory, TransactionType transactionType, TransactionWorkflowType workflowType, LocalizationPrompt prompt, String... args) {
        // A null accessory yields an empty array, not null, after logging.
        if (paymentAccessory == null) {
            Log.e(TAG, "Unknown accessory==null error");
            return new String[0];
        }

        // Unlike buildPromptTextWithoutAccessory, the parameters are also initialized from the
        // accessory, so the device text can differ from the bus text built for the same prompt and
        // arguments.
        LocalizationPromptParameters parameters = new LocalizationPromptParameters.Builder(prompt)
                .initFromPaymentAccessory(paymentAccessory)
                .arguments(args)
                .subPromptFromTransactionTypeAndWorkflowType(transactionType, workflowType)
                .build();

        return LocalizationServer.getInstance().getCenteredLocalizationArray(parameters);
    }

    @Override
    public String[] buildPromptTextWithoutAccessory(TransactionType transactionType, TransactionWorkflowType workflowType, LocalizationPrompt prompt, String... args) {
        // Builds the same prompt without accessory settings; callers use this result for the text
        // posted on the bus, not for the text sent to the device.
        LocalizationPromptParameters parameters = new LocalizationPromptParameters.Builder(prompt)
                .subPromptFromTransactionTypeAndWorkflowType(transactionType, workflowType)
                .arguments(args)
                .build();

        return LocalizationServer.getInstance().getCenteredLocalizationArray(parameters);
    }

    //
    // === Display Methods
    //

    @Override
    public void showContactlessIndicator(PaymentAccessory paymentAccessory, ContactlessIndicatorState contactlessIndicatorState) {
        if (paymentAccessory == null) {
            Log.e(TAG, "Unknown accessory==null error");
            return;
        }
        // Makes no device call and reports no completion: the indicator state is wrapped and
        // posted as a LIGHTS update event with null text, for bus subscribers to act on.
        DefaultTransactionInformation transactionInformation = new DefaultTransactionInformation(contactlessIndicatorState);
        DefaultContactlessStatusDisplayUpdateSupport displayUpdateSupport = new DefaultContactlessStatusDisplayUpdateSupport(paymentAccessory, transactionInformation);

        String logMessage = "displayContactlessIndicatorStateAndPropagateEvent: " + displayUpdateSupport;
        BusProvider.getInstance().post(new AccessoryDisplayedTextUpdateBusEvent(null, DisplayUpdateType.LIGHTS, displayUpdateSupport));
    }

    @Override
    public void showHtmlData(PaymentAccessory paymentAccessory, DisplayHtmlData displayHtmlData, final String[] callbackText, final GenericOperationSuccessFailureListener<Accessory, String[]> genericResultHandler) {
        // A missing accessory is reported as success with null accessory and null payload, not as
        // failure, so the caller's success path runs with nulls.
        if (paymentAccessory == null) {
            Log.e(TAG, "Unknown accessory==null error");
            genericResultHandler.onOperationSuccess(null, null);
            return;
        }
        // On success the callbackText, not the device payload, is posted as a TEXT bus event, and
        // the handler gets the device payload only after the fixed delay; on failure the error is
        // forwarded without delay.
        paymentAccessory.displayText(displayHtmlData, GenericOperationSuccessFailureListenerFactory.genericOperationSuccessFailureListener(
                (accessory, payloads) -> displayTextAndNotify(callbackText, paymentAccessory, genericResultHandler, accessory, payloads),
                (accessory, mposError) -> notifyFailure(genericResultHandler, accessory, mposError)));
    }

    @Override
    public void showStatusPrompt(PaymentAccessory paymentAccessory, final GenericOperationSuccessFailureListener<Accessory, LocalizationPrompt> genericResultHandler, final LocalizationPrompt prompt, final TransactionStatusDetailsCodes statusDetailsCodes, final TransactionType transactionType, final TransactionWorkflowType workflowType, final BigDecimal amount, final Currency currency) {
        if (paymentAccessory == null) {
            Log.e(TAG, "Unknown accessory==null error");
            genericResultHandler.onOperationSuccess(null, null);
            return;
        }
        // Both status-prompt variants go through displayPromptWithCodes; this one passes no
        // varargs, so the status text is localized with an empty arguments array.
        displayPromptWithCodes(paymentAccessory, genericResultHandler, prompt, statusDetailsCodes, transactionType, workflowType, amount, currency);
    }

    @Override
    public void showStatusPromptWithArgs(final PaymentAccessory paymentAccessory, final GenericOperationSuccessFailureListener<Accessory, LocalizationPrompt> genericResultHandler, final LocalizationPrompt prompt, final TransactionStatusDetailsCodes statusDetailsCodes, final TransactionType transactionType, final TransactionWorkflowType workflowType, final BigDecimal amount, final Currency currency, final String... args) {
        if (paymentAccessory == null) {
            Log.e(TAG, "Unknown accessory==null error");
            genericResultHandler.onOperationSuccess(null, null);
            return;
        }
        displayPromptWithCodes(paymentAccessory, genericResultHandler, prompt, statusDetailsCodes, transactionType, workflowType, amount, currency, args);
    }

    @Override
    public void showWorkflowPrompt(final PaymentAccessory paymentAccessory, GenericOperationSuccessFailureListener<Accessory, LocalizationPrompt> genericResultHandler, LocalizationPrompt prompt, TransactionType transactionType, TransactionWorkflowType workflowType, BigDecimal amount, Currency currency, String... args) {
        if (paymentAccessory == null) {
            Log.e(TAG, "Unknown accessory==null error");
            genericResultHandler.onOperationSuccess(null, null);
            return;
        }
        // The workflow type goes into both the device text and the bus text; the amount and
        // currency go only into the display layout.
        displayPromptInternal(transactionType, workflowType, paymentAccessory, prompt, genericResultHandler, amount, currency, args);
    }

    @Override
    public void showTypePrompt(final PaymentAccessory paymentAccessory, GenericOperationSuccessFailureListener<Accessory, LocalizationPrompt> genericResultHandler, LocalizationPrompt prompt, TransactionType transactionType, BigDecimal amount, Currency currency, String... args) {
        // A type prompt is a workflow prompt with a null workflow type, so only the transaction
        // type is given for the sub-prompt.
        showWorkflowPrompt(paymentAccessory, genericResultHandler, prompt, transactionType, null, amount, currency, args);
    }

    @Override
    public void showAmountPrompt(final PaymentAccessory paymentAccessory, GenericOperationSuccessFailureListener<Accessory, LocalizationPrompt> genericResultHandler, LocalizationPrompt prompt, BigDecimal amount, Currency currency, String... args) {
        if (paymentAccessory == null) {
            Log.e(TAG, "Unknown accessory==null error");
            genericResultHandler.onOperationSuccess(null, null);
            return;
        }
        // Transaction type and workflow type are passed as null, but amount and currency still
        // reach the display layout.
        displayPromptInternal(null, null, paymentAccessory, prompt, genericResultHandler, amount, currency, args);
    }

    @Override
    public void showPrompt(final PaymentAccessory paymentAccessory, GenericOperationSuccessFailureListener<Accessory, LocalizationPrompt> genericResultHandler, LocalizationPrompt prompt, String... args) {
        if (paymentAccessory == null) {
            Log.e(TAG, "Unknown accessory==null error");
            genericResultHandler.onOperationSuccess(null, null);
            return;
        }
        // Amount and currency are null as well, so any layout resolveDisplayType picks carries no
        // amount.
        displayPromptInternal(null, null, paymentAccessory, prompt, genericResultHandler, null, null, args);
    }

    @Override
    public void showHtmlPrompt(final PaymentAccessory paymentAccessory, final LocalizationPrompt prompt, DisplayHtmlData displayHtmlData, String[] callbackText, GenericOperationSuccessFailureListener<Accessory, LocalizationPrompt> genericResultHandler) {
        if (paymentAccessory == null) {
            Log.e(TAG, "Unknown accessory==null error");
            genericResultHandler.onOperationSuccess(null, null);
            return;
        }
        // Sends the caller's prebuilt HTML data and callback text as they are; no localization or
        // layout resolution happens on this path.
        displayHtmlDataWithCallback(paymentAccessory, prompt, displayHtmlData, callbackText, genericResultHandler);
    }

    @Override
    public void showWorkflowTypePrompt(final PaymentAccessory identificationAccessory, final LocalizationPrompt prompt, TransactionWorkflowType workflowType, TransactionType transactionType, String... args) {
        if (identificationAccessory == null) {
            Log.e(TAG, "Unknown accessory==null error");
            return;
        }
        // Only a TEXT bus event is posted: nothing is sent to the device and no completion is
        // reported. The accessory is used only for the event's update support, not for building
        // the text.
        final String[] displayText = buildPromptTextWithoutAccessory(transactionType, workflowType, prompt, args);
        final DefaultDisplayUpdateSupport displayUpdateSupport = new DefaultDisplayUpdateSupport(identificationAccessory);
        final AccessoryDisplayedTextUpdateBusEvent displayedTextUpdateBusEvent = new AccessoryDisplayedTextUpdateBusEvent(displayText, DisplayUpdateType.TEXT, displayUpdateSupport);
        BusProvider.getInstance().post(displayedTextUpdateBusEvent);
    }

    //
    // === Internal display methods
    //

    @SuppressWarnings("SameParameterValue")
    public void displayPromptInternal(final TransactionType transactionType, final TransactionWorkflowType workflowType, final PaymentAccessory paymentAccessory, final LocalizationPrompt prompt, final GenericOperationSuccessFailureListener<Accessory, LocalizationPrompt> genericResultHandler,
                                      final BigDecimal amount, final Currency currency, final String... args) {
        if (paymentAccessory == null) {
            Log.e(TAG, "Unknown accessory==null error");
            genericResultHandler.onOperationSuccess(null, null);
            return;
        }
        // callbackText is what bus subscribers see once the device confirms; it is built without
        // accessory settings.
        String[] callbackText = buildPromptTextWithoutAccessory(transactionType, workflowType, prompt, args);

        // The workflow type, when given, affects both the device text and the callback text above.
        String[] displayText = buildPromptText(paymentAccessory, transactionType, workflowType, prompt, args);
        // Status codes are always null here, so with-status prompts get GenericType on this path.
        DisplayHtmlDataType displayType = resolveDisplayType(prompt, null, amount, currency, displayText, paymentAccessory.isCardPresent());
        DisplayHtmlData displayHtmlData = new DisplayHtmlData.Builder(displayText, displayType).build();
        // The handler gets paymentAccessory and the prompt on success, not the device payload.
        displayHtmlDataWithCallback(paymentAccessory, prompt, displayHtmlData, callbackText, genericResultHandler);
    }

    private void displayPromptWithCodes(final PaymentAccessory paymentAccessory, final GenericOperationSuccessFailureListener<Accessory, LocalizationPrompt> genericResultHandler, final LocalizationPrompt prompt, final TransactionStatusDetailsCodes statusDetailsCodes, final TransactionType transactionType, final TransactionWorkflowType workflowType,
                                        final BigDecimal amount, final Currency currency, final String... args) {
        if (paymentAccessory == null) {
            Log.e(TAG, "Unknown accessory==null error");
            genericResultHandler.onOperationSuccess(null, null);
            return;
        }

        LocalizationServer localizationServer = LocalizationServer.getInstance();
        // Two-stage localization: the status code is serialized into a string key and localized
        // with the transaction type, workflow type and args.
        String statusDetailsCode = TransactionStatusDetailsCodesSerializer.getInstance()
                .serialize(statusDetailsCodes);
        LocalizationPromptParameters parameters = new LocalizationPromptParameters.Builder(statusDetailsCode)
                .initFromPaymentAccessory(paymentAccessory)
                .subPromptFromTransactionTypeAndWorkflowType(transactionType, workflowType)
                .arguments(args)
                .build();
        String[] statusDisplayText = localizationServer.getCenteredLocalizationArray(parameters);

        // The status text becomes the arguments of the outer prompt, so the prompt's lines embed
        // it; the workflow sub-prompt is not applied to this outer prompt.
        LocalizationPromptParameters promptParameters = new LocalizationPromptParameters.Builder(prompt)
                .initFromPaymentAccessory(paymentAccessory)
                .arguments(statusDisplayText)
                .build();
        String[] promptDisplayText = localizationServer.getCenteredLocalizationArray(promptParameters);

        // Only this path gives resolveDisplayType a status code, so only here can with-status
        // prompts become Approved, Declined or Processing.
        DisplayHtmlDataType displayType = resolveDisplayType(prompt, statusDetailsCodes, amount, currency, promptDisplayText, paymentAccessory.isCardPresent());
        DisplayHtmlData displayHtmlData = new DisplayHtmlData.Builder(promptDisplayText, displayType).build();
        Arrays.toString(promptDisplayText);

        // After the device confirms, displayLocalizedPrompt posts the bus text and reports success
        // with the prompt; the payload returned by the device is not passed on.
        paymentAccessory.displayText(displayHtmlData, GenericOperationSuccessFailureListenerFactory.genericOperationSuccessFailureListener(
                (accessory, displayRequest) -> displayLocalizedPrompt(localizationServer, statusDetailsCode, transactionType, args, paymentAccessory, prompt, genericResultHandler, accessory, displayRequest),
                (accessory, mposError) -> notifyOperationFailure(genericResultHandler, accessory, mposError)));
    }

    private void displayHtmlDataWithCallback(final PaymentAccessory paymentAccessory, final LocalizationPrompt prompt, DisplayHtmlData displayHtmlData, String[] callbackText, final GenericOperationSuccessFailureListener<Accessory, LocalizationPrompt> genericResultHandler) {
        if (paymentAccessory == null) {
            Log.e(TAG, "Unknown accessory==null error");
            genericResultHandler.onOperationSuccess(null, null);
            return;
        }
        // Adapts the String[] listener of showHtmlData to a prompt listener. Success reports the
        // original paymentAccessory and the prompt instead of the accessory and payload from the
        // callback, and failures also carry paymentAccessory.
        showHtmlData(paymentAccessory, displayHtmlData, callbackText, new GenericOperationSuccessFailureListener<Accessory, String[]>() {
            @Override
            public void onOperationSuccess(Accessory accessory, String[] payloads) {
                genericResultHandler.onOperationSuccess(paymentAccessory, prompt);
            }

            @Override
            public void onOperationFailure(Accessory accessory, MposError mposError) {
                genericResultHandler.onOperationFailure(paymentAccessory, mposError);
            }
        });
    }

    //
    // === Private Callback display methods
    //

    private static void notifyOperationFailure(GenericOperationSuccessFailureListener<Accessory, LocalizationPrompt> genericResultHandler, Accessory accessory, MposError mposError) {
        // Forwards the error with the accessory given by the device callback, unchanged.
        genericResultHandler.onOperationFailure(accessory, mposError);
    }

    private void displayLocalizedPrompt(final LocalizationServer localizationServer, final String statusDetailsCode, final TransactionType transactionType, final String[] args, final PaymentAccessory paymentAccessory, final LocalizationPrompt prompt, final GenericOperationSuccessFailureListener<Accessory, LocalizationPrompt> genericResultHandler, Accessory accessory, String[] displayRequest) {
        // Localizes the status code again, this time without accessory settings and with a null
        // workflow type, so the bus text can differ from the device text built in
        // displayPromptWithCodes.
        LocalizationPromptParameters parameters = new LocalizationPromptParameters.Builder(statusDetailsCode)
                .subPromptFromTransactionTypeAndWorkflowType(transactionType, null)
                .arguments(args)
                .build();
        String[] displayText = localizationServer.getCenteredLocalizationArray(parameters);
        // The status text becomes the prompt's arguments, and the result is posted as a TEXT bus
        // event through showWorkflowTypePrompt.
        showWorkflowTypePrompt(paymentAccessory, prompt, null, transactionType, displayText);
        // Success, with the prompt as payload, is reported only after the
        // THRESHOLD_TIME_BETWEEN_DISPLAY_AND_REPLY delay, which starts after the bus event has
        // been posted.
        Task.delay(DisplayTimings.THRESHOLD_TIME_BETWEEN_DISPLAY_AND_REPLY).continueWith(_task -> notifyPromptSuccess(genericResultHandler, accessory, prompt, _task));
    }

    private static void displayTextAndNotify(String[] displayText, PaymentAccessory paymentAccessory, final GenericOperationSuccessFailureListener<Accessory, String[]> genericResultHandler, Accessory accessory, String[] displayRequest) {
        // Posts the caller's callback text rather than the device payload, with update support
        // built from paymentAccessory.
        BusProvider.getInstance().post(new AccessoryDisplayedTextUpdateBusEvent(displayText, DisplayUpdateType.TEXT, new DefaultDisplayUpdateSupport(paymentAccessory)));
        // The handler receives the payload the device returned, but only once the delay has
        // passed.
        Task.delay(DisplayTimings.THRESHOLD_TIME_BETWEEN_DISPLAY_AND_REPLY).continueWith(_task -> notifyTextSuccess(genericResultHandler, accessory, displayRequest, _task));
    }

    private static void notifyFailure(GenericOperationSuccessFailureListener<Accessory, String[]> genericResultHandler, Accessory accessory, MposError mposError) {
        // Forwards a device failure without delay, unlike the success path.
        genericResultHandler.onOperationFailure(accessory, mposError);
    }

    /**
     * Returns null only because continueWith needs a result value; the finished delay task is
     * ignored.
     */
    private static Object notifyPromptSuccess(final GenericOperationSuccessFailureListener<Accessory, LocalizationPrompt> genericResultHandler, final Accessory accessory, final LocalizationPrompt prompt, Task<Void> task) throws Exception {
        genericResultHandler.onOperationSuccess(accessory, prompt);
        return null;
    }

    /**
     * Same as notifyPromptSuccess, but hands on the device payload instead of the prompt.
     */
    private static Object notifyTextSuccess(final GenericOperationSuccessFailureListener<Accessory, String[]> genericResultHandler, final Accessory accessory, final String[] displayRequest, Task<Void> task) throws Exception {
        genericResultHandler.onOperationSuccess(accessory, displayRequest);
        return null;
    }

}
