package io.mpos.shared.workflows.evaluator

import io.mpos.shared.localization.LocalizationServer
import io.mpos.shared.provider.ProcessingOptions
import java.util.EnumSet
import java.util.Locale

object LanguageEvaluator {
    /**
     * Evaluates which language should be used for the prompts on the terminal.
     *
     * @param cardLanguages Languages supported by the chip card matching the card selected on the terminal.
     * @param terminalLanguages Languages supported by the terminal.
     * @param merchantPreference Language that has been explicitly set with SDK API calls.
     * @param behaviors Enum set of all behaviors selected for this transaction.
     * @return A [LanguageEvaluationResult]
     */
    @JvmStatic
    fun evaluate(cardLanguages: List<Locale>, terminalLanguages: List<Locale>, merchantPreference: Locale, behaviors: EnumSet<ProcessingOptions.Behavior>): LanguageEvaluationResult {
        // The merchant language wins only when the behavior is set and the card lists the same
        // language code; otherwise card order decides, and the result may be null.
        return LanguageEvaluationResult(
                if (preferUseOfMerchantLanguage(behaviors) && cardSupportsMerchantLanguage(cardLanguages, merchantPreference)) {
                    // Use explicit merchant preference
                    merchantPreference
                } else {
                    // Use supported with highest card preferred language
                    supportedWithHighestPreference(cardLanguages, terminalLanguages)
                }
        )
    }

    private fun cardSupportsMerchantLanguage(languages: List<Locale>, locale: Locale) : Boolean {
        // Compares language codes only, so a card locale with a different country still matches
        // the merchant preference.
        return languages.any { cardLocale -> (cardLocale.language == locale.language) }
    }

    private fun preferUseOfMerchantLanguage(behaviors: EnumSet<ProcessingOptions.Behavior>) : Boolean {
        return behaviors.contains(ProcessingOptions.Behavior.PREFER_MERCHANT_LANGUAGE_FOR_ACCESSORY_PROMPTS)
    }

    /**
     * Walks the card list in its own order and returns the first locale the terminal supports; an
     * empty card list yields null.
     */
    private fun supportedWithHighestPreference(languages: List<Locale>, supportedLanguages: List<Locale>?): Locale? {
        languages.forEach {
            // The returned locale comes from the localization server, so it may differ from the
            // card locale passed in.
            val supportedLocale = LocalizationServer.getSupportedLocale(it, supportedLanguages)

            if (supportedLocale != null) {
                return supportedLocale
            }
        }

        return null
    }
}
