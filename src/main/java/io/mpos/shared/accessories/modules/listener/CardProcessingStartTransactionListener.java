/*
 * Receives callbacks while a payment accessory processes a card for a transaction. The outcome
 * arrives through approved, declined, cancel with a CancelReason, or failure with an MposError.
 * The other methods report steps along the way, such as identification, online authorization, PIN
 * updates, application and account selection, EMV errors and alternative cards. dccSelection and
 * continueAfterIdentification return a boolean, handing a decision back to the caller at that
 * step. switchToShopperLanguage receives a Runnable to run once the locale switch has been
 * handled.
 */
package io.mpos.shared.accessories.modules.listener;

import io.mpos.accessories.payment.PaymentAccessory;
import io.mpos.errors.MposError;
import io.mpos.paymentdetails.ApplicationInformation;
import io.mpos.paymentdetails.PinInformation;
import io.mpos.shared.accessories.modules.AbstractCardProcessingModule;
import io.mpos.shared.paymentdetails.MagstripeInformation;
import io.mpos.shared.transactions.DefaultTransaction;

import java.util.List;
import java.util.Locale;

public interface CardProcessingStartTransactionListener {

    // success
    void approved(PaymentAccessory paymentAccessory, DefaultTransaction defaultTransaction);

    // canceled
    void cancel(PaymentAccessory paymentAccessory, DefaultTransaction defaultTransaction, AbstractCardProcessingModule.CancelReason reason);

    /**
     * The returned boolean is this listener's answer to the caller for the transaction's DCC step.
     */
    boolean dccSelection(PaymentAccessory paymentAccessory, DefaultTransaction defaultTransaction);

    // declined
    void declined(PaymentAccessory paymentAccessory, DefaultTransaction defaultTransaction);

    // failure
    void failure(PaymentAccessory paymentAccessory, DefaultTransaction defaultTransaction, MposError error);

    /**
     * Carries the card type, any MagstripeInformation and an allowRetry flag for the reported
     * alternative card.
     */
    void alternativeCard(PaymentAccessory paymentAccessory, DefaultTransaction defaultTransaction, AbstractCardProcessingModule.CardType cardType, MagstripeInformation magstripeInformation, boolean allowRetry);

    /**
     * Pairs the EmvErrorType with a FallbackStatus, both enums nested in
     * AbstractCardProcessingModule.
     */
    void emvError(PaymentAccessory paymentAccessory, DefaultTransaction defaultTransaction, AbstractCardProcessingModule.EmvErrorType errorType, AbstractCardProcessingModule.FallbackStatus fallbackStatus);


    void identified(PaymentAccessory paymentAccessory, DefaultTransaction defaultTransaction);

    boolean continueAfterIdentification(PaymentAccessory paymentAccessory, DefaultTransaction defaultTransaction);

    void onlineAuthorization(PaymentAccessory paymentAccessory, DefaultTransaction defaultTransaction);


    void pinUpdate(PaymentAccessory paymentAccessory, DefaultTransaction defaultTransaction, PinInformation pinInformation, String[] tan);


    void appSelection(PaymentAccessory paymentAccessory, DefaultTransaction defaultTransaction, List<ApplicationInformation> applicationInformation);

    void manualApplicationSelection(PaymentAccessory paymentAccessory, DefaultTransaction defaultTransaction);

    void accountSelection();

    /**
     * Switch the application language to the shoppers preferred language.
     *
     * @param availableLocales the available locales
     * @param acceptedLocales  the accepted locales
     * @param callback         called once the locale switch was handled
     */
    void switchToShopperLanguage(List<Locale> availableLocales, List<Locale> acceptedLocales, Runnable callback);

}
