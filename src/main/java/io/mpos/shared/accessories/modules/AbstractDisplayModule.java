/*
 * Base for accessory display modules, whose subclasses draw idle screens, text and PIN-entry
 * progress and report back through listeners. The class itself keeps the line width a subclass
 * sets and an optional listener told of language switches. Its language methods by default report
 * success at once, without talking to the accessory.
 */
package io.mpos.shared.accessories.modules;

import io.mpos.accessories.Accessory;
import io.mpos.accessories.payment.PaymentAccessory;
import io.mpos.paymentdetails.PinInformation;
import io.mpos.shared.accessories.modules.listener.DisplayIdleScreenListener;
import io.mpos.shared.accessories.modules.listener.DisplayPinUpdateListener;
import io.mpos.shared.accessories.modules.listener.GenericOperationSuccessFailureListener;
import io.mpos.shared.accessories.modules.listener.LanguageSwitchListener;
import io.mpos.transactions.TransactionAction;
import io.mpos.transactions.actionresponse.TransactionActionResponse;

import java.util.Locale;

public abstract class AbstractDisplayModule extends AbstractModule {

    /**
     * Stays 0 until a subclass calls setLineWidth.
     */
    int mLineWidth;
    private LanguageSwitchListener languageSwitchListener;

    public AbstractDisplayModule(PaymentAccessory paymentAccessory) {
        super(paymentAccessory);
    }

    public abstract void cancelDisplayIdleScreenAfterTimeout();

    /**
     * By default action responses are ignored; subclasses that request actions override this.
     */
    public void continueWithAction(TransactionAction action, TransactionActionResponse transactionActionResponse) {
    }

    public abstract void displayIdleScreen(DisplayIdleScreenListener listener);

    public abstract void displayIdleScreenAfterTimeout();

    public abstract void displayPinUpdate(PinInformation pinInformation, String[] additionalHtmlText, DisplayPinUpdateListener listener);

    public void displayText(DisplayHtmlData htmlData, GenericOperationSuccessFailureListener<Accessory, String[]> listener) {
        // Forwards only the text array of the HTML data to the abstract overload.
        displayText(htmlData.getText(), listener);
    }

    public abstract void displayText(String[] htmlText, GenericOperationSuccessFailureListener<Accessory, String[]> listener);

    public int getLineWidth() {
        return mLineWidth;
    }

    public void setLanguageSwitchListener(LanguageSwitchListener languageSwitchListener) {
        this.languageSwitchListener = languageSwitchListener;
    }

    protected void setLineWidth(int lineWidth) {
        mLineWidth = lineWidth;
    }

    public void setTerminalLanguage(Locale locale, LanguageSwitchListener listener) {
        // By default the terminal is not changed and the requested locale is reported back as
        // applied. A null listener throws NullPointerException here.
        listener.onOperationSuccess(mAccessory, locale);
    }

    public void switchTerminalAndPromptsLanguage(Locale locale, LanguageSwitchListener listener) {
        // The registered listener, if any, hears of the switch before the caller's listener does.
        if (languageSwitchListener != null) {
            languageSwitchListener.onOperationSuccess(mAccessory, locale);
        }
        listener.onOperationSuccess(mAccessory, locale);
    }
}
