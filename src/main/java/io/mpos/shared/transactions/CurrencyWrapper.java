/*
 * Wraps a currency together with metadata read once from a bundled JSON asset, and formats amounts
 * for that currency. init() fills the static map lazily on first use, so the constructor and
 * currencyForIsoNumber both call it before reading the map, and every instance shares that one
 * map. The exponent from the metadata fixes the number of fraction digits in formatAmount, and the
 * other two formatting methods build on that result.
 */
package io.mpos.shared.transactions;

import io.mpos.errors.ErrorType;
import io.mpos.errors.MposRuntimeException;
import io.mpos.shared.errors.DefaultMposError;
import io.mpos.shared.helper.AssetsHandler;
import io.mpos.transactions.Currency;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.Locale;
import java.util.Map;

public class CurrencyWrapper {

    public static class CurrencyData {
        public String name;
        public String symbol;
        public int exponent;
        public int isoNumber;
    }

    private static final String CURRENCY_ASSET_REFERENCE = "io.payworks.mpos.resources/currencies.json";

    /**
     * Filled by init() and shared by all instances; it stays null until the first constructor call
     * or ISO-number lookup.
     */
    private static Map<Currency, CurrencyData> AVAILABLE_CURRENCY_METADATA;

    private final Currency currency;

    private final CurrencyData currencyMetadata;

    private final Locale locale;

    /**
     * Initializes and verifies the internal data, using the default locale for formatting the amount.
     *
     * @param currency the currency to be used
     * @throws RuntimeException if AssetsHandler was not initialized before being used, or
     *                                if the metadata cannot be retrieved for the currency
     */
    public CurrencyWrapper(Currency currency) {
        this(currency, Locale.getDefault());
    }

    /**
     * Loads the metadata before checking the currency, so a missing AssetsHandler fails here even
     * when the currency is null. The locale only decides the grouping and decimal separators used
     * when formatting.
     */
    public CurrencyWrapper(Currency currency, Locale locale) {
        init();
        if (currency == null) {
            throw new MposRuntimeException(new DefaultMposError(ErrorType.INTERNAL_INCONSISTENCY,
                "Trying to create currency metadata without valid reference"));
        }

        this.currency = currency;

        this.currencyMetadata = AVAILABLE_CURRENCY_METADATA.get(currency);

        this.locale = locale;

        if (this.currencyMetadata == null) {
            throw new MposRuntimeException(new DefaultMposError(ErrorType.INTERNAL_INCONSISTENCY,
                "No currency information available for " + currency.name()));
        }
    }

    /**
     * Scans the loaded entries linearly and returns the first currency whose numeric code matches,
     * or Currency.UNKNOWN when none does.
     */
    public static Currency currencyForIsoNumber(int isoNumber) {
        init();
        for (Map.Entry<Currency, CurrencyData> entry : AVAILABLE_CURRENCY_METADATA.entrySet()) {
            if (entry.getValue().isoNumber == isoNumber) {
                return entry.getKey();
            }
        }

        return Currency.UNKNOWN;
    }

    /**
     * Synchronized so that concurrent first calls read the asset only once; later calls return at
     * once because the map is no longer null.
     */
    static synchronized void init() throws MposRuntimeException {
        if (AVAILABLE_CURRENCY_METADATA == null) {
            AVAILABLE_CURRENCY_METADATA = AssetsHandler.getInstance().mapJSONAssetGeneric(
                CURRENCY_ASSET_REFERENCE,
                Currency.class,
                CurrencyData.class);
        }
    }

    /**
     * Returns an empty string for null. Fraction digits are fixed to the exponent and rounded half
     * up, so with exponent 2 and the US locale 1234.565 becomes "1,234.57". With exponent 0, no
     * decimal separator is printed.
     */
    public String formatAmount(BigDecimal amount) {
        if (amount == null) {
            return "";
        }

        int decimalPlacesCount = getExponent();

        DecimalFormat decimalFormat = new DecimalFormat();

        DecimalFormatSymbols formatSymbols = DecimalFormatSymbols.getInstance(locale);

        decimalFormat.setDecimalFormatSymbols(formatSymbols);
        decimalFormat.setMinimumFractionDigits(decimalPlacesCount);
        decimalFormat.setMaximumFractionDigits(decimalPlacesCount);
        decimalFormat.setRoundingMode(RoundingMode.HALF_UP);
        decimalFormat.setGroupingUsed(true);
        return decimalFormat.format(amount);
    }

    /**
     * Puts the symbol before the amount when one exists; otherwise it appends the ISO code after
     * the amount. A null amount leaves only the symbol or code and a space.
     */
    public String formatAmountAndCurrency(BigDecimal amount) {
        String formattedAmount = formatAmount(amount);
        if (getSymbol() == null) {
            formattedAmount = formattedAmount + " " + getIsoCode();
        } else {
            formattedAmount = getSymbol() + " " + formattedAmount;
        }

        return formattedAmount;
    }

    public String formatAmountOnlyDigits(BigDecimal amount) {
        // Strips every non-digit, including separators and a minus sign, so "1,234.57" becomes
        // "123457", which is the absolute amount in minor units because formatAmount always prints
        // exactly the exponent's number of fraction digits.
        return formatAmount(amount).replaceAll("[^0-9]", "");
    }

    public int getExponent() {
        return currencyMetadata.exponent;
    }

    public String getIsoCode() {
        return currency.name();
    }

    public int getIsoNumber() {
        return currencyMetadata.isoNumber;
    }

    public Locale getLocale() {
        return locale;
    }

    public String getName() {
        return currencyMetadata.name;
    }

    public String getSymbol() {
        return currencyMetadata.symbol;
    }
}
