/*
 * Creates ReceiptLineItem objects that pair a key with its localized label and a string value. The
 * date, time and amount helpers first format their input as text, then call createLineItem.
 * createLocalizedLineItem first tries to translate a value key through the localization's value
 * tables and falls back to the key itself. The locale given at construction sets up the calendar
 * and currency formatting and appears in the missing-label log message.
 */
package io.mpos.core.common.obfuscated;

import io.mpos.logger.Log;
import io.mpos.shared.receipt.ReceiptLocalization;
import io.mpos.shared.transactions.CurrencyWrapper;
import io.mpos.transactions.Currency;
import io.mpos.transactions.receipts.ReceiptLineItem;
import io.mpos.transactions.receipts.ReceiptLineItemKey;

import java.math.BigDecimal;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;
import java.util.Map;

public class ReceiptLineItemFactory {
    private final Locale locale;
    private final ReceiptLocalization localization;

    public ReceiptLineItemFactory(Locale locale, ReceiptLocalization localization) {
        this.locale = locale;
        this.localization = localization;
    }

    public ReceiptLineItem createDateLineItem(long timestamp) {
        Calendar cal = Calendar.getInstance(locale);
        cal.setTimeInMillis(timestamp);

        // The date uses the standard default-style date format from SimpleDateFormat.
        String dateString = SimpleDateFormat.getDateInstance().format(cal.getTime());

        return createLineItem(ReceiptLineItemKey.DATE, dateString);
    }

    public ReceiptLineItem createAmountLineItem(ReceiptLineItemKey key, Currency currency, BigDecimal amount) {
        // The currency wrapper renders the amount and currency symbol for the factory locale.
        String amountString = new CurrencyWrapper(currency, locale).formatAmountAndCurrency(amount);
        return createLineItem(key, amountString);
    }

    public ReceiptLineItem createLineItem(ReceiptLineItemKey key, String value) {
        String label = localization.getLabels().get(key.getKey());
        // A missing label is logged and replaced with an empty string, so the item is still
        // created and never has a null label.
        if (label == null) {
            Log.e("ReceiptLocalizationHelper", "missing label for key: " + key + " and locale: " + locale);
            label = "";
        }
        return new ReceiptLineItem(key, label, value);
    }

    public ReceiptLineItem createTimeLineItem(long timestamp) {
        Calendar cal = Calendar.getInstance(locale);
        cal.setTimeInMillis(timestamp);

        String timeString = SimpleDateFormat.getTimeInstance().format(cal.getTime());

        return createLineItem(ReceiptLineItemKey.TIME, timeString);
    }

    public ReceiptLineItem createLocalizedLineItem(ReceiptLineItemKey key, String valueKey) {
        Map<String, Map<String, String>> allValues = localization.getValues();

        if (allValues != null) {
            // The value table is looked up first by the enum constant name, then by the key
            // string.
            Map<String, String> values = allValues.get(key.name());

            if (values == null) {
                values = allValues.get(key.getKey());
            }

            if (values != null && values.containsKey(valueKey)) {
                return createLineItem(key, values.get(valueKey));
            }
        }

        // With no matching translation, the value key itself becomes the printed value.
        return createLineItem(key, valueKey);
    }
}
