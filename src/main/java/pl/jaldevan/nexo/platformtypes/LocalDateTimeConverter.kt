/*
 * Converts protocol timestamp text to and from LocalDateTime in the system default zone. read
 * accepts a full ISO date-time, or a date with an offset alone, and shifts that instant into the
 * system zone. write treats its input as system-zone time and formats it in UTC with
 * dateFormatter.
 */
package pl.jaldevan.nexo.platformtypes

import org.threeten.bp.LocalDate
import org.threeten.bp.LocalDateTime
import org.threeten.bp.ZoneId
import org.threeten.bp.ZoneOffset
import org.threeten.bp.ZonedDateTime
import org.threeten.bp.format.DateTimeFormatter

internal class LocalDateTimeConverter {

    companion object {

        fun read(value: String): LocalDateTime {
            val zonedDateTime = try {
                ZonedDateTime.parse(value, DateTimeFormatter.ISO_DATE_TIME)
            } catch (e: Exception) {
                // Date-only input: take the current time of day in the given zone
                val temporalAccessor = DateTimeFormatter.ISO_OFFSET_DATE.parse(value)
                val zoneId = ZoneId.from(temporalAccessor)
                ZonedDateTime.of(
                    LocalDate.from(temporalAccessor),
                    ZonedDateTime.now().withZoneSameInstant(zoneId).toLocalTime(),
                    zoneId
                )
            }
            return zonedDateTime.withZoneSameInstant(ZoneId.systemDefault()).toLocalDateTime()
        }

        fun write(value: LocalDateTime): String {
            // For example, 10:15:30.75 in a +02:00 system zone becomes 08:15:30.7+00:00, since the
            // pattern keeps only one fractional digit.
            return ZonedDateTime.of(value, ZoneId.systemDefault())
                .withZoneSameInstant(ZoneOffset.UTC)
                .format(dateFormatter)
        }
    }
}
