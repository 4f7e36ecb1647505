/*
 * Contract for putting text on a payment accessory's screen. The prompt methods take a
 * LocalizationPrompt together with less and less transaction context, from status code, type,
 * workflow type, amount and currency down to bare varargs. Most report completion through a
 * success/failure listener keyed by the accessory. The two build methods return prompt lines
 * instead of showing them. TransactionDisplayPresenter calls showStatusPrompt, showTypePrompt and
 * showPrompt.
 */
package io.mpos.core.common.obfuscated;

import io.mpos.accessories.Accessory;
import io.mpos.accessories.payment.PaymentAccessory;
import io.mpos.paymentdetails.ContactlessIndicatorState;
import io.mpos.shared.accessories.modules.DisplayHtmlData;
import io.mpos.shared.accessories.modules.listener.GenericOperationSuccessFailureListener;
import io.mpos.shared.localization.LocalizationPrompt;
import io.mpos.transactions.Currency;
import io.mpos.transactions.TransactionStatusDetailsCodes;
import io.mpos.transactions.TransactionType;
import io.mpos.transactions.TransactionWorkflowType;

import java.math.BigDecimal;

public interface PaymentAccessoryDisplay {
    /**
     * Takes no listener, so callers get no completion signal.
     */
    void showContactlessIndicator(PaymentAccessory accessory, ContactlessIndicatorState state);

    /**
     * Shows caller-supplied lines with HTML data; success is reported with a String[] value.
     */
    void showHtmlData(PaymentAccessory accessory, DisplayHtmlData htmlData, String[] lines, GenericOperationSuccessFailureListener<Accessory, String[]> listener);

    void showStatusPrompt(PaymentAccessory accessory, GenericOperationSuccessFailureListener<Accessory, LocalizationPrompt> listener, LocalizationPrompt prompt, TransactionStatusDetailsCodes statusCode, TransactionType type, TransactionWorkflowType workflowType, BigDecimal amount, Currency currency);

    /**
     * Takes the same inputs as showStatusPrompt plus trailing args for the prompt text.
     */
    void showStatusPromptWithArgs(PaymentAccessory accessory, GenericOperationSuccessFailureListener<Accessory, LocalizationPrompt> listener, LocalizationPrompt prompt, TransactionStatusDetailsCodes statusCode, TransactionType type, TransactionWorkflowType workflowType, BigDecimal amount, Currency currency, String... args);

    /**
     * Takes no status code; the context starts at transaction and workflow type.
     */
    void showWorkflowPrompt(PaymentAccessory accessory, GenericOperationSuccessFailureListener<Accessory, LocalizationPrompt> listener, LocalizationPrompt prompt, TransactionType type, TransactionWorkflowType workflowType, BigDecimal amount, Currency currency, String... args);

    void showTypePrompt(PaymentAccessory accessory, GenericOperationSuccessFailureListener<Accessory, LocalizationPrompt> listener, LocalizationPrompt prompt, TransactionType type, BigDecimal amount, Currency currency, String... args);

    /**
     * Takes only amount and currency as transaction context.
     */
    void showAmountPrompt(PaymentAccessory accessory, GenericOperationSuccessFailureListener<Accessory, LocalizationPrompt> listener, LocalizationPrompt prompt, BigDecimal amount, Currency currency, String... args);

    void showPrompt(PaymentAccessory accessory, GenericOperationSuccessFailureListener<Accessory, LocalizationPrompt> listener, LocalizationPrompt prompt, String... args);

    void showHtmlPrompt(PaymentAccessory accessory, LocalizationPrompt prompt, DisplayHtmlData htmlData, String[] lines, GenericOperationSuccessFailureListener<Accessory, LocalizationPrompt> listener);

    /**
     * Takes no listener, unlike the other prompt methods.
     */
    void showWorkflowTypePrompt(PaymentAccessory accessory, LocalizationPrompt prompt, TransactionWorkflowType workflowType, TransactionType type, String... args);

    /**
     * Returns the lines instead of displaying them.
     */
    String[] buildPromptText(PaymentAccessory accessory, TransactionType type, TransactionWorkflowType workflowType, LocalizationPrompt prompt, String... args);

    /**
     * Same as buildPromptText but needs no accessory, so the text can be built before any device
     * is involved.
     */
    String[] buildPromptTextWithoutAccessory(TransactionType type, TransactionWorkflowType workflowType, LocalizationPrompt prompt, String... args);
}
