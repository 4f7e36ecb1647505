/*
 * Formats amounts, dates and status messages. The current locale starts as the context's
 * configured locale and can be replaced with setLocale. Amounts and status messages follow that
 * locale, while dates are formatted by Android DateUtils through the context.
 */
package io.mpos.android.internal;

import android.content.Context;
import android.text.format.DateUtils;

import io.mpos.platform.SettableLocalizationToolbox;
import io.mpos.shared.localization.LocalizationPromptParameters;
import io.mpos.shared.localization.LocalizationServer;
import io.mpos.shared.transactions.CurrencyWrapper;
import io.mpos.transactions.Currency;
import io.mpos.transactions.TransactionStatusDetailsCodes;

import java.math.BigDecimal;
import java.util.Locale;

public class AndroidLocalizationToolbox implements SettableLocalizationToolbox {
	Locale mCurrentLocale;
    Context mContext;

    public AndroidLocalizationToolbox(Context context) {
		mContext = context;
      // Taken from the configuration once; after that, only setLocale changes it.
      mCurrentLocale = context.getResources().getConfiguration().locale;
    }

    @Override
	public String formatAmount(BigDecimal amount, Currency currency) {
		// A new wrapper is built on each call, so a setLocale call takes effect on the very next
		// amount that is formatted.
		CurrencyWrapper currencyWrapper = new CurrencyWrapper(currency, mCurrentLocale);
		return currencyWrapper.formatAmountAndCurrency(amount);
	}

	@Override
	public String formatDate(long millis) {
		return DateUtils.formatDateTime(mContext, millis, DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_SHOW_YEAR);
	}


	@Override
	public String formatTimeAndDate(long millis) {
		return DateUtils.formatDateTime(mContext, millis, DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_SHOW_YEAR | DateUtils.FORMAT_SHOW_TIME);
	}

	@Override
	public String informationForTransactionStatusDetailsCode(TransactionStatusDetailsCodes code) {
		String message = null;
		// A null code gives null. A null or empty server array also gives null. Otherwise only the
		// first entry is used, trimmed; for example {"  Declined  ", "x"} gives "Declined".
		if (code != null) {
			String[] responsesFromServer = LocalizationServer.getInstance().getCenteredLocalizationArray(
					LocalizationPromptParameters.create(code.name()).locale(mCurrentLocale).build());
			if (responsesFromServer != null && responsesFromServer.length > 0) {
				message = responsesFromServer[0].trim();
			}
		}

		return message;
	}

	@Override
	public Locale getLocale() {
		return mCurrentLocale;
	}

	@Override
	public void setLocale(Locale locale) {
		mCurrentLocale = locale;
	}
}
