package io.mpos.shared.accessories.modules

import io.mpos.transactions.Currency
import java.math.BigDecimal

/**
 * What a display text shows, for accessories that render HTML: a generic text, or one of the
 * standard payment screens with the amount in its currency.
 */
sealed class DisplayHtmlDataType {

    object GenericType : DisplayHtmlDataType()

    /**
     * Currency and amount are both nullable, so every standard screen has to render without an
     * amount.
     */
    sealed class StandardType(val currency: Currency?, val amount: BigDecimal?) : DisplayHtmlDataType() {

        class PresentCard(currency: Currency?, amount: BigDecimal?) : StandardType(currency, amount)

        /**
         * Only RemoveCard carries its own text lines, and both of them are nullable.
         */
        class RemoveCard(currency: Currency?, amount: BigDecimal?, val firstLine: String?, val secondLine: String?) : StandardType(currency, amount)

        class Processing(currency: Currency?, amount: BigDecimal?) : StandardType(currency, amount)

        /**
         * Approved and Declined share isCardPresent through this sealed parent, so a when over
         * ResultType covers both.
         */
        sealed class ResultType(currency: Currency?, amount: BigDecimal?, val isCardPresent: Boolean) : StandardType(currency, amount) {

            class Approved(currency: Currency?, amount: BigDecimal?, isCardPresent: Boolean) : ResultType(currency, amount, isCardPresent)

            class Declined(currency: Currency?, amount: BigDecimal?, isCardPresent: Boolean) : ResultType(currency, amount, isCardPresent)
        }
    }
}
