/*
 * Formats amounts, dates and transaction information for display, using an Android Context and a
 * mutable Locale. The locale is read from the device configuration once, at construction, and can
 * be replaced later through setLocale. formatAmount and getInformation use whichever locale is
 * current at the time of the call, while the two date methods let DateUtils format through the
 * context.
 */
package io.mpos.android.core.obfuscated;

import android.content.Context;
import android.text.format.DateUtils;

import io.mpos.platform.SettableLocalizationToolbox;
import io.mpos.shared.helper.IntegratorInformationHelper;
import io.mpos.shared.transactions.CurrencyWrapper;
import io.mpos.transactions.Currency;
import io.mpos.transactions.TransactionStatusDetailsCodes;
import io.mpos.transactions.TransactionType;
import io.mpos.transactions.TransactionVerificationResults;
import io.mpos.transactions.TransactionWorkflowType;

import java.math.BigDecimal;
import java.util.Locale;

public class AndroidLocalizationToolbox implements SettableLocalizationToolbox {

    public Context context;
    public Locale locale;
    public IntegratorInformationHelper integratorInformationHelper;

    public AndroidLocalizationToolbox(Context context, IntegratorInformationHelper integratorInformationHelper) {
        this.context = context;
        // This captures the configuration locale only once. A later change to the device locale is
        // not picked up unless setLocale is called.
        this.locale = context.getResources().getConfiguration().locale;
        this.integratorInformationHelper = integratorInformationHelper;
    }

    @Override
    public String formatAmount(BigDecimal amount, Currency currency) {
        // A new CurrencyWrapper is built on every call, so it always reflects the current locale
        // field.
        CurrencyWrapper currencyWrapper = new CurrencyWrapper(currency, locale);
        return currencyWrapper.formatAmountAndCurrency(amount);
    }

    @Override
    public String formatDate(long epoch) {
        // These flags give the date with its year but no time of day.
        return DateUtils.formatDateTime(context, epoch, DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_SHOW_YEAR);
    }

    @Override
    public String formatTimeAndDate(long epoch) {
        // FORMAT_SHOW_TIME adds the time of day to the same date-with-year format.
        return DateUtils.formatDateTime(context, epoch,
                DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_SHOW_YEAR |
                        DateUtils.FORMAT_SHOW_TIME);
    }

    @Override
    public String getInformation(TransactionStatusDetailsCodes statusDetailCode, TransactionType transactionType, TransactionWorkflowType workflowType, TransactionVerificationResults verificationResults) {
        // The current locale is passed along, so the text follows any setLocale call.
        return integratorInformationHelper.getInformation(statusDetailCode, locale, transactionType, workflowType, verificationResults);
    }


    @Override
    public void setLocale(Locale locale) {
        this.locale = locale;
    }

    @Override
    public Locale getLocale() {
        return locale;
    }
}
