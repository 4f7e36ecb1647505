/*
 * Turns the card's Application Preferred Languages tag into locales. The value is split into
 * two-character language codes, and each code is paired with an alpha-2 country taken from an
 * optional issuer country code TLV. A missing response gives an empty list, and a country that
 * cannot be read leaves the country part empty.
 */
package io.mpos.specs.helper

import io.mpos.errors.MposRuntimeException
import io.mpos.logger.logError
import io.mpos.logger.logWarn
import io.mpos.shared.transactions.CountryWrapper
import io.mpos.specs.bertlv.TlvObject
import io.mpos.specs.emv.TagApplicationPreferredLanguages
import io.mpos.specs.emv.TagIssuerCountryCode
import java.util.Locale

/**
 * Extracts the preferred language list from a TLV list.
 */
object PreferredLanguageExtractor {
    const val TAG = "PreferredLanguageExtractor"

    @JvmStatic
    @JvmOverloads
    fun extract(response: TlvObject?, countryCodeTag: TlvObject? = null): List<Locale> {
        val languages = mutableListOf<Locale>()

        // A null response returns the empty list before any country lookup.
        response ?: return languages

        val countryCode = extractCountryAlpha2Code(countryCodeTag)

        TagExtractor.extractFirstPrimitive(TagApplicationPreferredLanguages.TAG_BYTES, response)?.let {
            val wraper = TagApplicationPreferredLanguages.wrap(it)
            val stringBytes = wraper.valueAsString
            // Odd lengths are only logged: chunked(2) keeps the last lone character, so "enfrd"
            // yields en, fr and d.
            if (stringBytes.length % 2 != 0) {
                logWarn(TAG, "TagApplicationPreferredLanguages $stringBytes contains odd number of bytes: ${stringBytes.length}")
            }
            languages.addAll(stringBytes.chunked(2).map { Locale(it, countryCode) })
        }
        return languages
    }

    private fun extractCountryAlpha2Code(countryCodeTag: TlvObject?): String {
        countryCodeTag ?: return ""

        return try {
            // The issuer country code value is parsed as a decimal string and then mapped to
            // alpha-2.
            TagExtractor.extractFirstPrimitive(TagIssuerCountryCode.TAG_BYTES, countryCodeTag)?.let {
                CountryWrapper.alpha2IsoCodeForIsoNumber(TagIssuerCountryCode.wrap(it).valueAsString.toInt())
            } ?: ""
        } catch (e: NumberFormatException) {
            logError(TAG, "Failed to get an Alpha2 country code from the tlv tag", e)
            ""
        } catch (e: MposRuntimeException) {
            logError(TAG, "Failed to get an Alpha2 country code from the tlv tag", e)
            ""
        }
    }

}
