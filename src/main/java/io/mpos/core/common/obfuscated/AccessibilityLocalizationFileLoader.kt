/*
 * Reads accessibility localization data for a Locale from a JSON asset and maps it with Jackson
 * into AccessibilityLocalizationData. load resolves the locale through LocalizationServer and
 * builds the asset path from it. If that read throws an MposRuntimeException, it retries once with
 * the fallback locale. An IOException from either attempt is rethrown as an SDK resources error.
 */
package io.mpos.core.common.obfuscated

import com.fasterxml.jackson.databind.ObjectMapper
import com.fasterxml.jackson.module.kotlin.registerKotlinModule
import io.mpos.errors.ErrorType
import io.mpos.errors.MposRuntimeException
import io.mpos.shared.helper.AssetsHandler
import io.mpos.shared.localization.LocalizationServer
import io.mpos.shared.processors.payworks.services.response.BackendObjectMapper
import io.mpos.transactionprovider.accessibility.AccessibilityLocalizationData
import io.mpos.transactionprovider.accessibility.AccessibilityLocalizationLoader
import java.io.IOException
import java.util.Locale

/**
 * Loads accessibility-related data from JSON file for certain language defined by [Locale].
 */
internal class AccessibilityLocalizationFileLoader(
    private val assetsHandler: AssetsHandler,
) : AccessibilityLocalizationLoader {

    /**
     * Jackson mapper built from the backend mapper with the Kotlin module registered, so the JSON
     * can be read into Kotlin classes.
     */
    private val objectMapper: ObjectMapper =
        BackendObjectMapper().registerKotlinModule()

    private fun readLocalizationData(locale: Locale): AccessibilityLocalizationData {
        val resolvedLocaleAccessibility = LocalizationServer.checkAndAssignLocaleWithFallbackToLanguage(locale)
        val path = buildAssetPath(resolvedLocaleAccessibility)
        return objectMapper.readValue(
            assetsHandler.resolveAndCheckAsset(path),
            AccessibilityLocalizationData::class.java,
        )
    }

    /**
     * The file suffix comes from the locale's toString: Locale("de", "DE") gives
     * accessibility-de_DE.json in the accessibility folder.
     */
    private fun buildAssetPath(locale: Locale): String =
        "io.payworks.mpos.l10n/accessibility/$ASSET_NAME_PREFIX$locale.json"

    override fun load(locale: Locale): AccessibilityLocalizationData {
        try {
            return try {
                readLocalizationData(locale)
            } catch (mposRuntimeException: MposRuntimeException) {
                // There is only one retry. An MposRuntimeException from the fallback read is not
                // caught here and reaches the caller.
                readLocalizationData(LocalizationServer.FALLBACK_DEFAULT)
            }
        } catch (ioException: IOException) {
            // The message names the requested locale even when the IOException came from the
            // fallback read.
            throw MposRuntimeException(
                ErrorType.SDK_RESOURCES_NOT_FOUND,
                "Accessibility localizations for language $locale could not be resolved. Exception: ${ioException.message}",
            )
        }
    }

    companion object {
        const val ASSET_NAME_PREFIX = "accessibility-"
    }
}
