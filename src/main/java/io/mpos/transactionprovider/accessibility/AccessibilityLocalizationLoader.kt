package io.mpos.transactionprovider.accessibility

import java.util.Locale

/**
 * Loads the localized phrase data for a given locale.
 */
internal interface AccessibilityLocalizationLoader {

    fun load(locale: Locale): AccessibilityLocalizationData
}
