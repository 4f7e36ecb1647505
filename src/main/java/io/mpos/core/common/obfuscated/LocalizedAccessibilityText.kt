/*
 * Supplies RNIB accessibility texts for the current locale. It loads the data through the injected
 * loader on first use and caches it until setLocale switches to a different locale.
 */
package io.mpos.core.common.obfuscated

import io.mpos.errors.ErrorType
import io.mpos.errors.MposRuntimeException
import io.mpos.transactionprovider.accessibility.AccessibilityLocalization
import io.mpos.transactionprovider.accessibility.AccessibilityLocalizationData
import io.mpos.transactionprovider.accessibility.AccessibilityLocalizationLoader
import io.mpos.transactions.Currency
import java.math.BigDecimal
import java.util.Locale

internal class LocalizedAccessibilityText(
    private var locale: Locale,
    private val loader: AccessibilityLocalizationLoader,
) : AccessibilityLocalization {

    private var cachedData: AccessibilityLocalizationData? = null

    fun setLocale(newLocale: Locale) {
        if (newLocale == locale) {
            return
        }
        locale = newLocale
        // Clearing the cache makes the next rnibText call load the data for the new locale.
        cachedData = null
    }

    /**
     * The $amount$ placeholder becomes the amount, a space and the currency's string form, e.g.
     * 12.50 followed by its currency.
     */
    override fun rnibIntro(transactionAmount: BigDecimal, transactionCurrency: Currency) =
        rnibText(RnibTextKey.INTRO)
            .replace("\$amount\$", "$transactionAmount $transactionCurrency")

    override fun rnibText(key: RnibTextKey): String {
        val data = cachedData ?: loader.load(locale).also { cachedData = it }

        // A key missing from the loaded rnib map is an error rather than an empty text.
        return data.rnib[key.key]
            ?: throw MposRuntimeException(ErrorType.SDK_RESOURCES_NOT_FOUND, "RNIB text is not defined for key $key")
    }

}
