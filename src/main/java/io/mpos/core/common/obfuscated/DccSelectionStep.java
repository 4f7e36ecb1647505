/*
 * Decides whether a payment is offered dynamic currency conversion and records the outcome in the
 * transaction's DCC status details. start() runs gating checks and, when one matches, sets a
 * status and calls onApproved at once. Otherwise it shows a processing prompt on the accessory,
 * and only a successful prompt starts the online DCC lookup. A SUCCESSFUL lookup then asks the
 * shopper to pick the converted or original amount. Most outcomes call onApproved even when no
 * conversion is applied; only a shopper abort in the selection calls onDeclined.
 */
package io.mpos.core.common.obfuscated;

import io.mpos.accessories.Accessory;
import io.mpos.errors.MposError;
import io.mpos.shared.accessories.modules.listener.DccSelectionRequestListener;
import io.mpos.shared.accessories.modules.listener.GenericOperationSuccessFailureListenerFactory;
import io.mpos.shared.accessories.payment.AbstractPaymentAccessory;
import io.mpos.shared.localization.LocalizationPrompt;
import io.mpos.shared.paymentdetails.DefaultPaymentDetails;
import io.mpos.shared.paymentdetails.PaymentDetailsCustomerVerificationDetailed;
import io.mpos.shared.processors.OnlineTransactionProcessor;
import io.mpos.shared.transactions.DefaultDccDetails;
import io.mpos.shared.transactions.DefaultTransaction;
import io.mpos.transactions.DccDetails;
import io.mpos.transactions.DccLookupStatus;
import io.mpos.transactions.DccStatus;
import io.mpos.transactions.DccStatusDetails;
import io.mpos.transactions.Transaction;
import io.mpos.transactions.TransactionAction;
import io.mpos.transactions.TransactionState;
import io.mpos.transactions.TransactionType;
import io.mpos.transactions.actionresponse.TransactionActionResponse;

public class DccSelectionStep extends BaseWorkflow {

    private final DefaultTransaction transaction;

    /**
     * The transaction's own DCC details, cast once in the constructor, so every status and lookup
     * value written here is set on the transaction itself.
     */
    private final DefaultDccDetails dccDetails;
    private final DefaultPaymentDetails paymentDetails;
    private final OnlineTransactionProcessor onlineProcessor;
    private final boolean skipNfcCheck;
    private PaymentAccessoryDisplay promptModule;

    private final WorkflowCallback resultListener;

    /**
     * Both currency resolvers may be null; start() checks each before use and skips that
     * comparison when it is absent.
     */
    private final IssuerCountryCurrencyResolver cardCurrencyResolver;
    private final ArqcCurrencyResolver iccCurrencyResolver;

    public DccSelectionStep(DefaultTransaction transaction,
                            OnlineTransactionProcessor onlineTransactionProcessor,
                            WorkflowCallback resultListener,
                            IssuerCountryCurrencyResolver cardCurrencyResolver,
                            boolean skipNfcCheck,
                            ArqcCurrencyResolver arqcCurrencyResolver,
                            PaymentAccessoryDisplay promptModule) {

        this.transaction = transaction;
        this.onlineProcessor = onlineTransactionProcessor;
        this.resultListener = resultListener;
        this.cardCurrencyResolver = cardCurrencyResolver;
        // Assumes the transaction holds DefaultDccDetails and DefaultPaymentDetails; any other
        // type fails with ClassCastException when the step is built.
        this.dccDetails = (DefaultDccDetails) transaction.getDccDetails();
        paymentDetails = (DefaultPaymentDetails) transaction.getPaymentDetails();
        this.skipNfcCheck = skipNfcCheck;
        this.iccCurrencyResolver = arqcCurrencyResolver;
        this.promptModule = promptModule;
    }

    /**
     * A failure to show the processing prompt does not stop the payment: it is recorded as a
     * client-side DCC query error and reported as approved.
     */
    private void handleDccError(Accessory accessory, MposError error) {
        dccDetails.setStatusDetails(DccStatusDetails.ERROR_DCC_QUERY_CLIENT);
        resultListener.onApproved();
    }

    /**
     * The lookup starts only once the processing prompt has been shown, which keeps the lookup
     * after the prompt.
     */
    private void onPromptSuccess(Accessory accessory, LocalizationPrompt prompt) {
        lookupDcc();
    }

    private void requestShopperDccSelection(DefaultTransaction transaction) {
        // The state is propagated before the selection request, so listeners see
        // AWAITING_DCC_SELECTION while the shopper decides.
        this.transaction.propagateStateChange(TransactionState.AWAITING_DCC_SELECTION);
        this.transaction.getAccessory().getInteractionModule().requestDccSelection(transaction, new DccSelectionRequestListener() {
            @Override
            public void convertedSelected(Transaction transaction) {
                dccDetails.setStatusDetails(DccStatusDetails.APPLIED);
                resultListener.onApproved();
            }

            @Override
            public void originalSelected(Transaction transaction) {

                dccDetails.setStatusDetails(DccStatusDetails.NOT_APPLIED_BY_SHOPPER);
                resultListener.onApproved();
            }

            @Override
            public void aborted(Transaction transaction) {

                // A shopper abort is the one selection outcome that declines rather than approves.
                dccDetails.setStatusDetails(DccStatusDetails.NOT_APPLIED_BY_SHOPPER);
                resultListener.onDeclined();
            }

            // A selection timeout is treated like choosing the original currency and still
            // approves.
            public void timeout(Transaction transaction) {

                dccDetails.setStatusDetails(DccStatusDetails.NOT_APPLIED_BY_SHOPPER);
                resultListener.onApproved();
            }

            public void failure(Transaction transaction, MposError error) {

                String.format("failure with an error %s", error.toString());

                // A selection failure is recorded as a client-side query error, and the payment is
                // still approved without conversion.
                dccDetails.setStatusDetails(DccStatusDetails.ERROR_DCC_QUERY_CLIENT);
                resultListener.onApproved();
            }
        });
    }

    private void showProcessingPrompt() {
        // When the transaction is flagged to be overwritten as a refund, the prompt shows REFUND
        // instead of the transaction's own type; amount and currency are shown unchanged.
        TransactionType processingType = transaction.isOverwriteTypeToRefund() ? TransactionType.REFUND : transaction.getType();
        AbstractPaymentAccessory accessory = transaction.getAccessory();
        promptModule.showTypePrompt(accessory,
                GenericOperationSuccessFailureListenerFactory.genericOperationSuccessFailureListener(this::onPromptSuccess,
                        this::handleDccError),
                LocalizationPrompt.PROCESSING_TRANSACTION,
                processingType,
                transaction.getAmount(),
                transaction.getCurrency());
    }

    private void lookupDcc() {
        // The lookup is asynchronous; the listener below finishes the step from the processor's
        // callback.
        onlineProcessor.dccLookup(transaction, new DccListener() {

            @Override
            public void onDccDetails(Transaction transaction, DccDetails details) {
                DefaultDccDetails defaultDccDetails = (DefaultDccDetails) details;

                String.format("received lookup status: %s", defaultDccDetails.getLookupStatus());
                // Rate, converted amount, converted currency, markup and lookup status are copied
                // one by one into the transaction's DCC details before the status is evaluated.
                dccDetails.setRate(details.getRate());
                dccDetails.setConvertedAmount(details.getConvertedAmount());
                dccDetails.setConvertedCurrency(details.getConvertedCurrency());
                dccDetails.setMarkup(details.getMarkup());
                dccDetails.setDccLookupStatus(defaultDccDetails.getLookupStatus());

                switch (dccDetails.getLookupStatus()) {
                    // SUCCESSFUL returns without reporting, because the shopper selection
                    // callbacks report the result.
                    case SUCCESSFUL:
                        requestShopperDccSelection((DefaultTransaction) transaction);
                        return;

                    case SAME_CURRENCY:
                        dccDetails.setStatusDetails(DccStatusDetails.NOT_APPLIED_SAME_CURRENCY);
                        break;

                    case NOT_SUCCESSFUL:
                        dccDetails.setStatusDetails(DccStatusDetails.NOT_AVAILABLE);
                        break;

                    case UNKNOWN:
                        dccDetails.setStatusDetails(DccStatusDetails.ERROR_DCC_QUERY_CLIENT);
                        break;

                    default:
                        return;
                }

                // Reached after SAME_CURRENCY, NOT_SUCCESSFUL or UNKNOWN, each having set its
                // matching status details first.
                resultListener.onApproved();
            }

            @Override
            public void onSkipped() {
                dccDetails.setStatusDetails(DccStatusDetails.ERROR_DCC_QUERY_CLIENT);
                dccDetails.setDccLookupStatus(DccLookupStatus.UNKNOWN);
                resultListener.onApproved();
            }
        });
    }

    public void onFinished() {

    }

    /**
     * Action responses are ignored; this step takes input only through the prompt, lookup and
     * selection listeners.
     */
    @Override
    public void handleActionResponse(TransactionAction action, TransactionActionResponse response) {

    }

    @Override
    public void start() {
        // For example, a contactless payment with no cardholder verification and skipNfcCheck
        // false ends here as NOT_AVAILABLE; with skipNfcCheck true, that case falls through to the
        // later checks.
        if (dccDetails.getStatus() == DccStatus.NOT_AVAILABLE ||
                (!skipNfcCheck && paymentDetails.sourceIsNfc() && paymentDetails.getCustomerVerificationDetailed() == PaymentDetailsCustomerVerificationDetailed.NONE)) {
            dccDetails.setStatusDetails(DccStatusDetails.NOT_AVAILABLE);
            resultListener.onApproved();
            return;
        }

        // A card scheme missing from the DCC details' supported schemes ends the step without any
        // lookup.
        if (!dccDetails.getSupportedSchemes().contains(paymentDetails.getScheme())) {
            String message = "Dcc not enabled for scheme " + paymentDetails.getScheme() + ", exiting fragment";
            dccDetails.setStatusDetails(DccStatusDetails.NOT_AVAILABLE);
            resultListener.onApproved();
            return;
        }

        // With ICC data present, the ICC resolver's currency is compared first; if it equals the
        // transaction currency, DCC is skipped as same currency.
        if (paymentDetails.sourceHasIccData() && (iccCurrencyResolver != null && iccCurrencyResolver.resolveCurrency(transaction.getPaymentDetails()) == transaction.getCurrency())) {
            dccDetails.setStatusDetails(DccStatusDetails.NOT_APPLIED_SAME_CURRENCY);
            resultListener.onApproved();
            return;
        } else if (paymentDetails.sourceHasIccData()) {
            if (cardCurrencyResolver != null && cardCurrencyResolver.resolveCurrency(transaction.getPaymentDetails()) == transaction.getCurrency()) {
                dccDetails.setStatusDetails(DccStatusDetails.NOT_APPLIED_SAME_CURRENCY);
                resultListener.onApproved();
                return;
            }
        }

        // None of the checks ended the step, so the prompt, lookup and selection chain begins.
        showProcessingPrompt();
    }
}
