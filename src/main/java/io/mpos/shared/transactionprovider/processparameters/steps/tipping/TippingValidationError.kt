/*
 * Reasons a tip fails validation, each with a readable message. BELOW_MIN_TIP also covers negative
 * tips under Total parameters.
 */
package io.mpos.shared.transactionprovider.processparameters.steps.tipping

enum class TippingValidationError(val message: String) {
    BELOW_MIN_TIP("Tip is less than minimum allowed tip"),
    MAX_TIP_EXCEEDED("Tip is greater than maximum allowed tip"),
    TIP_IS_NEGATIVE("Tip is negative"),

    TIP_SCALE_EXCEEDS_CURRENCY_SCALE("Tip has more fraction digits, than it is allowed for the currency")
    ;
}
