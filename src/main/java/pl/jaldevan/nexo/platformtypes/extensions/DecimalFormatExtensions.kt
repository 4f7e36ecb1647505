/*
 * Parses formatted text to BigDecimal and reports whether an amount comes back as zero once it is
 * formatted and reparsed.
 */
package pl.jaldevan.nexo.platformtypes.extensions

import java.math.BigDecimal
import java.text.DecimalFormat

fun DecimalFormat.parseToBigDecimal(text: String) = BigDecimal(this.parse(text).toString())
fun DecimalFormat.willBeValueDisplayedAsZero(amount: BigDecimal) =
    parseToBigDecimal(format(amount)) == BigDecimal.ZERO
