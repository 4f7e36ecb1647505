/*
 * Implements PaymentAccessoryOperations by showing one localized prompt per step through a
 * PaymentAccessoryDisplay and then running a continuation. Each method wraps its Runnable in a
 * listener from GenericOperationSuccessFailureListenerFactory, which the display invokes once the
 * prompt completes. The variants differ in the prompt chosen and in failure handling.
 * startTransaction and performTransactionStep run the Runnable even on failure. The others pass
 * the display error to a failure listener, tagged ERROR_TERMINAL_ERROR where a status code is
 * expected. submitPin bypasses the display and posts the PIN text on the event bus.
 */
package io.mpos.core.common.obfuscated;

import io.mpos.accessories.Accessory;
import io.mpos.accessories.displayupdate.DisplayUpdateType;
import io.mpos.accessories.payment.PaymentAccessory;
import io.mpos.paymentdetails.PinInformation;
import io.mpos.shared.accessories.displayupdate.DefaultPINDisplayUpdateSupport;
import io.mpos.shared.accessories.modules.listener.GenericOperationFailureListener;
import io.mpos.shared.accessories.modules.listener.GenericOperationSuccessFailureListenerFactory;
import io.mpos.shared.events.BusProvider;
import io.mpos.shared.events.providercomponent.AccessoryDisplayedTextUpdateBusEvent;
import io.mpos.shared.localization.LocalizationPrompt;
import io.mpos.shared.paymentdetails.DefaultPinInformation;
import io.mpos.shared.provider.AbstractProvider;
import io.mpos.shared.transactions.DefaultTransaction;
import io.mpos.transactions.Currency;
import io.mpos.transactions.TransactionStatusDetailsCodes;
import io.mpos.transactions.TransactionType;

import java.math.BigDecimal;

import javax.inject.Inject;

public class TransactionDisplayPresenter implements PaymentAccessoryOperations {
    /**
     * Set once by a constructor; every prompt method goes through it.
     */
    protected PaymentAccessoryDisplay display;

    /**
     * Without injection, the display defaults to a new PaymentTextDisplayerHelperCommon.
     */
    public TransactionDisplayPresenter() {
        this(new PaymentTextDisplayerHelperCommon());
    }

    @Inject
    public TransactionDisplayPresenter(PaymentAccessoryDisplay display) {
        this.display = display;
    }

    @Override
    public void submitPin(PaymentAccessory accessory, PinInformation pinInformation) {
        // Builds the PIN entry lines in the provider's static locale. The lines are posted with a
        // DefaultPINDisplayUpdateSupport as a PIN display update for bus subscribers; nothing is
        // drawn on the accessory here.
        String[] pinEntryText = DefaultPinInformation.constructPINEntryText(pinInformation, 40, AbstractProvider.sLocale);

        String s = "displayPinInformationUpdateAndPropagateEvent: " + pinInformation;

        BusProvider.getInstance().post(new AccessoryDisplayedTextUpdateBusEvent(pinEntryText, DisplayUpdateType.PIN, new DefaultPINDisplayUpdateSupport(accessory, pinInformation)));
    }

    /**
     * Shows COMPLETED_WITH_STATUS with the transaction's status code but with tranTypeToUse
     * instead of transaction.getType(). Both listener branches run the Runnable, so a display
     * error does not stop the flow.
     */
    @Override
    public void startTransaction(PaymentAccessory paymentAccessory, DefaultTransaction transaction, TransactionType tranTypeToUse, Runnable runnable) {
        this.display.showStatusPrompt(paymentAccessory, GenericOperationSuccessFailureListenerFactory.genericOperationSuccessFailureListener((displayAccessory, prompt) -> {
            runnable.run();
        }, (displayAccessory, error) -> {
            runnable.run();
        }), LocalizationPrompt.COMPLETED_WITH_STATUS, transaction.getStatusDetails().getCode(), tranTypeToUse, transaction.getWorkflow(), transaction.getAmount(), transaction.getCurrency());
    }

    /**
     * Uses the same type override but with REMOVE_CARD_WITH_STATUS. A display failure reaches
     * failureListener as ERROR_TERMINAL_ERROR plus the display error, and the Runnable does not
     * run.
     */
    @Override
    public void startTransactionWithFailureHandling(PaymentAccessory paymentAccessory, DefaultTransaction transaction, TransactionType tranTypeToUse, Runnable runnable, GenericOperationFailureListener<TransactionStatusDetailsCodes> failureListener) {
        this.display.showStatusPrompt(paymentAccessory, GenericOperationSuccessFailureListenerFactory.genericOperationSuccessFailureListener((displayAccessory, prompt) -> {
            runnable.run();
        }, (displayAccessory, error) -> {
            failureListener.onOperationFailure(TransactionStatusDetailsCodes.ERROR_TERMINAL_ERROR, error);
        }), LocalizationPrompt.REMOVE_CARD_WITH_STATUS, transaction.getStatusDetails().getCode(), tranTypeToUse, transaction.getWorkflow(), transaction.getAmount(), transaction.getCurrency());
    }

    /**
     * Same as startTransaction but with the transaction's own type.
     */
    @Override
    public void performTransactionStep(PaymentAccessory paymentAccessory, DefaultTransaction transaction, Runnable runnable) {
        this.display.showStatusPrompt(paymentAccessory, GenericOperationSuccessFailureListenerFactory.genericOperationSuccessFailureListener((displayAccessory, prompt) -> {
            runnable.run();
        }, (displayAccessory, error) -> {
            runnable.run();
        }), LocalizationPrompt.COMPLETED_WITH_STATUS, transaction.getStatusDetails().getCode(), transaction.getType(), transaction.getWorkflow(), transaction.getAmount(), transaction.getCurrency());
    }

    /**
     * Shows the same prompt as performTransactionStep, but a display failure goes to
     * failureListener instead of running the Runnable.
     */
    @Override
    public void performTransactionStepWithFailureHandling(PaymentAccessory paymentAccessory, DefaultTransaction transaction, Runnable runnable, GenericOperationFailureListener<TransactionStatusDetailsCodes> failureListener) {
        this.display.showStatusPrompt(paymentAccessory, GenericOperationSuccessFailureListenerFactory.genericOperationSuccessFailureListener((displayAccessory, prompt) -> {
            runnable.run();
        }, (displayAccessory, error) -> {
            failureListener.onOperationFailure(TransactionStatusDetailsCodes.ERROR_TERMINAL_ERROR, error);
        }), LocalizationPrompt.COMPLETED_WITH_STATUS, transaction.getStatusDetails().getCode(), transaction.getType(), transaction.getWorkflow(), transaction.getAmount(), transaction.getCurrency());
    }

    /**
     * Uses no transaction object: PROCESSING_TRANSACTION is shown from the type, amount and
     * currency alone.
     */
    @Override
    public void startTransactionWithAmount(PaymentAccessory paymentAccessory, TransactionType tranTypeToUse, Runnable runnable, BigDecimal amount, Currency transactionCurrency, GenericOperationFailureListener<TransactionStatusDetailsCodes> failureListener) {
        this.display.showTypePrompt(paymentAccessory, GenericOperationSuccessFailureListenerFactory.genericOperationSuccessFailureListener((displayAccessory, prompt) -> {
            runnable.run();
        }, (displayAccessory, error) -> {
            failureListener.onOperationFailure(TransactionStatusDetailsCodes.ERROR_TERMINAL_ERROR, error);
        }), LocalizationPrompt.PROCESSING_TRANSACTION, tranTypeToUse, amount, transactionCurrency);
    }

    /**
     * The failure forwards the accessory that reported it rather than a status code.
     */
    @Override
    public void connectAccessory(PaymentAccessory accessory, Runnable runnable, GenericOperationFailureListener<Accessory> failureListener) {
        this.display.showPrompt(accessory, GenericOperationSuccessFailureListenerFactory.genericOperationSuccessFailureListener((displayAccessory, prompt) -> {
            runnable.run();
        }, (displayAccessory, error) -> {
            failureListener.onOperationFailure(displayAccessory, error);
        }), LocalizationPrompt.PROCESSING_TRANSACTION);
    }

    /**
     * Identical to startTransactionWithFailureHandling whenever tranTypeToUse equals
     * transaction.getType().
     */
    @Override
    public void finishTransaction(PaymentAccessory paymentAccessory, DefaultTransaction transaction, Runnable runnable, GenericOperationFailureListener<TransactionStatusDetailsCodes> failureListener) {
        this.display.showStatusPrompt(paymentAccessory, GenericOperationSuccessFailureListenerFactory.genericOperationSuccessFailureListener((displayAccessory, prompt) -> {
            runnable.run();
        }, (displayAccessory, error) -> {
            failureListener.onOperationFailure(TransactionStatusDetailsCodes.ERROR_TERMINAL_ERROR, error);
        }), LocalizationPrompt.REMOVE_CARD_WITH_STATUS, transaction.getStatusDetails().getCode(), transaction.getType(), transaction.getWorkflow(), transaction.getAmount(), transaction.getCurrency());
    }

    /**
     * Same as finishTransaction but shows REMOVE_CARD; the status code is still passed to the
     * display.
     */
    @Override
    public void cancelTransaction(PaymentAccessory paymentAccessory, DefaultTransaction transaction, Runnable runnable, GenericOperationFailureListener<TransactionStatusDetailsCodes> failureListener) {
        this.display.showStatusPrompt(paymentAccessory, GenericOperationSuccessFailureListenerFactory.genericOperationSuccessFailureListener((displayAccessory, prompt) -> {
            runnable.run();
        }, (displayAccessory, error) -> {
            failureListener.onOperationFailure(TransactionStatusDetailsCodes.ERROR_TERMINAL_ERROR, error);
        }), LocalizationPrompt.REMOVE_CARD, transaction.getStatusDetails().getCode(), transaction.getType(), transaction.getWorkflow(), transaction.getAmount(), transaction.getCurrency());
    }
}
