package io.mpos.shared.workflows.evaluator

import java.util.Locale

/**
 * Defines the result for the [LanguageEvaluator].
 */
data class LanguageEvaluationResult(val selectedLanguage: Locale?) {

    /**
     * Returns whether a language was selected.
     */
    fun isLanguageSelected() : Boolean {
        // Null means neither the merchant preference applied nor any card language matched a
        // terminal language.
        return selectedLanguage != null
    }
}
