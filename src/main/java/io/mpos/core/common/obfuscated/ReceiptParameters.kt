/*
 * Carries the locale and an optional maximum line length for receipt output, with value equality
 * over both fields.
 */
package io.mpos.core.common.obfuscated

import java.util.Locale

class ReceiptParameters(
    var locale: Locale,
    var maxReceiptLineLength: Int?
) {

    /**
     * Null is accepted, while zero or a negative value such as -5 throws. The check runs only on
     * construction, not when the var is reassigned later.
     */
    init {
        if (maxReceiptLineLength != null && maxReceiptLineLength!! <= 0) {
            throw IllegalArgumentException("Receipt line length has to be a positive number")
        }
    }

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is ReceiptParameters) return false

        if (locale != other.locale) return false
        if (maxReceiptLineLength != other.maxReceiptLineLength) return false

        return true
    }

    override fun hashCode(): Int {
        var result = locale.hashCode()
        result = 31 * result + (maxReceiptLineLength?.hashCode() ?: 0)
        return result
    }

    override fun toString(): String {
        return "ReceiptParameters(locale=$locale, maxReceiptLineLength=$maxReceiptLineLength)"
    }

}
