package io.mpos.shared.transactions

/**
 * Data class with UI-relevant information about the formatting of an amount, representing the different
 * parts that should be drawn in a view.
 *
 * @property amount              The amount without the currency symbol or separate currency indicator.
 * @property currencySymbol      The currency symbol of the amount.
 * @property currencyFormatSide  Which side of the amount the currency symbol or code should be drawn at.
 */
data class AmountFormatInfo(val amount: String,
                            val currencySymbol: String,
                            val currencyFormatSide: CurrencyFormatSide) {

    /**
     * Convenience method to return an assembled amount string according to the instructions given in
     * the formatting parameters.
     *
     * @return    String representation of the amount with currency.
     */
    override fun toString(): String {
        // No separator is inserted between symbol and amount, so any spacing must already be part
        // of one of the two strings.
        return when (currencyFormatSide) {
            CurrencyFormatSide.LEFT -> {
                // Symbol first, for example "$" and "12.50" give "$12.50".
                currencySymbol + amount
            }
            CurrencyFormatSide.RIGHT -> {
                amount + currencySymbol
            }
        }
    }

}
