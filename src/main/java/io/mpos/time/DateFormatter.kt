/*
 * Wraps one SimpleDateFormat pattern to convert between strings and Date values in both
 * directions, logging a warning instead of throwing when parsing fails.
 */
package io.mpos.time

import io.mpos.logger.logWarn
import java.text.ParseException
import java.text.SimpleDateFormat
import java.util.Date

class DateFormatter(format: String) {
    private val format = SimpleDateFormat(format)

    fun dateFromString(string: String): Date? {
        return try {
            format.parse(string)
        } catch (exception: ParseException) {
            logWarn("DateFormatter",
                    "Received invalid date string '$string'  for given format: ${format.toPattern()}")
            // Callers get null for any string the pattern rejects.
            null
        }
    }

    fun stringFromDate(date: Date): String {
        return format.format(date)
    }
}
