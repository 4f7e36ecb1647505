/*
 * Validated card expiry date: the constructor rejects a year below 1 or a month outside 1..12 with
 * a PARAMETER_INVALID MposRuntimeException.
 */
package io.mpos.accessories.components.interaction

import io.mpos.errors.ErrorType
import io.mpos.errors.MposRuntimeException

data class ExpiryDate(val year: Int, val month: Int) {
    init {
        if (year <= 0) throw MposRuntimeException(
            ErrorType.PARAMETER_INVALID,
            "year($year) has to be greater than 0"
        )
        if (month !in 1..LAST_MONTH_IN_YEAR) throw MposRuntimeException(
            ErrorType.PARAMETER_INVALID,
            "month($month) has to be within [1;12]"
        )
    }

    companion object {
        private const val LAST_MONTH_IN_YEAR = 12

        fun parse(date: String): ExpiryDate {
            // Month comes first, so "07/25" gives month 7 and year 25 as written. Text without a
            // slash or with non-numeric parts throws.
            val (month, year) = date.split("/").toTypedArray()
            return ExpiryDate(year.toInt(), month.toInt())
        }
    }
}
