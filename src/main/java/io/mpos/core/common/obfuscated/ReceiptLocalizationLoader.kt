/*
 * Loads receipt texts for a locale from a JSON asset and falls back to the default locale when the
 * requested one cannot be resolved. The locale is normalised by LocalizationServer, turned into an
 * asset path, opened through the assets handler and parsed with the backend object mapper.
 */
package io.mpos.core.common.obfuscated

import io.mpos.errors.ErrorType
import io.mpos.errors.MposRuntimeException
import io.mpos.shared.helper.AssetsHandler
import io.mpos.shared.localization.LocalizationServer
import io.mpos.shared.processors.payworks.services.response.BackendObjectMapper
import io.mpos.shared.receipt.ReceiptLocalization
import java.io.IOException
import java.util.Locale

class ReceiptLocalizationLoader(private val assetsHandler: AssetsHandler) {

    private val loggerTag = "ReceiptAssetsLoader"

    private fun loadLocalization(locale: Locale): ReceiptLocalization {
        val checkedLocale = LocalizationServer.checkAndAssignLocaleWithFallbackToLanguage(locale)
        val assetsPath = buildAssetPath(checkedLocale)

        val inputStream = assetsHandler.resolveAndCheckAsset(assetsPath)

        return BackendObjectMapper().readValue(inputStream, ReceiptLocalization::class.java)
    }

    private fun buildAssetPath(locale: Locale): String {
        // For Locale("de", "DE") this yields receipt-de_DE.json under the receipts folder.
        return "io.payworks.mpos.l10n/receipts/receipt-${locale.language}_${locale.country}.json"
    }

    fun getLocalization(locale: Locale): ReceiptLocalization {
        try {
            return loadLocalization(locale)
        } catch (exception: MposRuntimeException) {
            val fallbackLocalization = LocalizationServer.FALLBACK_DEFAULT
            return loadLocalization(fallbackLocalization)
        } catch (exception: IOException) {
            // A read or parse failure for the requested locale becomes an SDK_RESOURCES_NOT_FOUND
            // error that names that locale.
            throw MposRuntimeException(
                ErrorType.SDK_RESOURCES_NOT_FOUND,
                "Receipt localization for '$locale' could not be resolved"
            )
        }
    }

}
