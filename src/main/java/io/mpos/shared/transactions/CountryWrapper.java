package io.mpos.shared.transactions;

import io.mpos.errors.ErrorType;
import io.mpos.errors.MposRuntimeException;
import io.mpos.shared.helper.AssetsHandler;
import io.mpos.transactions.Currency;

import java.util.Map;

/**
 * Wraps a Country with its currency, name and numeric ISO code, read lazily from a JSON asset
 * shared by all instances.
 */
public class CountryWrapper {

    /**
     * Filled field by field from the JSON asset; currency may be null when a country has none.
     */
    public static class CountryData {
        public Currency currency;
        public String name;
        public int isoNumber;
    }

    private static final String COUNTRY_ASSET_REFERENCE = "io.payworks.mpos.resources/countries.json";

    /**
     * Loaded once on first use and cached for the life of the process; null means not yet loaded.
     */
    private static Map<Country, CountryData> AVAILABLE_COUNTRY_METADATA;

    private final Country country;

    private final CountryData countryMetadata;

    /**
     * Initializes and verifies the internal data.
     *
     * @param country the country to be wrapped
     * @throws MposRuntimeException if the country is null or if the metadata cannot be retrieved for the country
     * @throws RuntimeException     if AssetsHandler was not initialized before being used
     */
    public CountryWrapper(Country country) {
        if (country == null) {
            throw new MposRuntimeException(ErrorType.INTERNAL_INCONSISTENCY, "Trying to create country metadata without valid reference");
        }

        this.country = country;

        // Loading the metadata happens here, so constructing a wrapper before AssetsHandler is
        // initialised throws instead of returning a partial object.
        this.countryMetadata = getMetaData().get(country);
        // A constant missing from the asset, UNKNOWN included unless the asset lists it, fails
        // here rather than yielding null getters later.
        if (this.countryMetadata == null) {
            throw new MposRuntimeException(ErrorType.INTERNAL_INCONSISTENCY, "No country information available for " + country.name());
        }
    }

    /**
     * @param isoNumber the numeric ISO code of the country
     * @return the country's ISO alpha 2 code for a given isoNumber or "" if there is no ISO alpha 2 code
     *          available for the given isoNumber
     * @throws RuntimeException if AssetsHandler was not initialized before being used.
     */
    public static String alpha2IsoCodeForIsoNumber(int isoNumber) {
        // Linear scan returning the first match; if two entries share a number, which one wins
        // depends on the map's iteration order.
        for (Map.Entry<Country, CountryData> entry : getMetaData().entrySet()) {
            if (entry.getValue().isoNumber == isoNumber) {
                String isoCode = entry.getKey().name();
                // Guards against UNKNOWN or any other non two-letter name leaking out as a code,
                // e.g. 276 maps to "DE" but UNKNOWN's number maps to "".
                return isoCode.length() == 2 ? isoCode : "";
            }
        }
        return "";
    }

    /**
     * Returns the {@link Currency} of the provided country
     * @param country the country whose currency is requested
     * @return an instance of {@link Currency}, or {@link Currency#UNKNOWN} in case the country has no currency.
     * @throws MposRuntimeException if the country is null or no metadata is available for it.
     * @throws RuntimeException if AssetsHandler was not initialized before being used.
     */
    public static Currency currencyForCountry(Country country) {
        // Throws for null or unlisted countries; only a listed country without a currency falls
        // back to UNKNOWN.
        Currency currency = new CountryWrapper(country).getCurrency();
        if (currency == null) {
            return Currency.UNKNOWN;
        } else {
            return currency;
        }
    }

    /**
     * Returns the {@link Currency} of the country with the provided numeric ISO code
     *
     * @param isoNumber the numeric ISO code of the country
     * @return the currency of the country or {@link Currency#UNKNOWN} if the isoNumber is unknown or the
     *         country has no currency
     * @throws RuntimeException if AssetsHandler was not initialized before being used.
     */
    public static Currency currencyForCountryIsoNumber(int isoNumber) {
        // Unlike currencyForCountry this never throws for an unmatched number; it returns UNKNOWN.
        for (Map.Entry<Country, CountryData> entry : getMetaData().entrySet()) {
            CountryData data = entry.getValue();
            if (data.isoNumber == isoNumber) {
                if (data.currency == null) {
                    return Currency.UNKNOWN;
                } else {
                    return data.currency;
                }
            }
        }

        return Currency.UNKNOWN;
    }

    /**
     * Synchronized so concurrent first callers load and assign the map only once.
     */
    private static synchronized Map<Country, CountryData> getMetaData() throws MposRuntimeException {
        if (AVAILABLE_COUNTRY_METADATA == null) {
            AssetsHandler assetsHandler = AssetsHandler.getInstance();

            if(assetsHandler != null) {
                AVAILABLE_COUNTRY_METADATA = assetsHandler.mapJSONAssetGeneric(
                        COUNTRY_ASSET_REFERENCE,
                        Country.class,
                        CountryData.class);
            } else {
                throw new NullPointerException("AssetsHandler.init needs to be called first");
            }
        }
        return AVAILABLE_COUNTRY_METADATA;
    }

    public Currency getCurrency() {
        return countryMetadata.currency;
    }

    public String getIsoCode() {
        return country.name();
    }

    public int getIsoNumber() {
        return countryMetadata.isoNumber;
    }

    public String getName() {
        return countryMetadata.name;
    }
}
