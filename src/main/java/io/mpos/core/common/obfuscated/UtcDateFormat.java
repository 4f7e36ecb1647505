/*
 * Date format for UTC backend timestamps. Formatting writes yyyy-MM-dd HH:mm:ss in UTC. Parsing
 * tries a zoned date-time, then a plain date-time, then a date only, all read as UTC unless the
 * text carries an offset.
 */
package io.mpos.core.common.obfuscated;

import java.text.FieldPosition;
import java.text.ParsePosition;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.TimeZone;

public class UtcDateFormat extends SimpleDateFormat {

    final SimpleDateFormat dateFormat;
    final SimpleDateFormat dateTimeFormat;
    final SimpleDateFormat zonedDateTimeFormat;

    public UtcDateFormat() {
        // Both format and parse below delegate to the inner formats rather than to this superclass
        // pattern.
        super("yyyy-MM-dd HH:mm:ss");
        dateFormat = new SimpleDateFormat("yyyy-MM-dd");
        dateTimeFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        zonedDateTimeFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ssZZZZZ");

        final TimeZone utc = TimeZone.getTimeZone("UTC");
        dateFormat.setTimeZone(utc);
        dateTimeFormat.setTimeZone(utc);
        zonedDateTimeFormat.setTimeZone(utc);
    }

    @Override
    public StringBuffer format(Date date, StringBuffer toAppendTo, FieldPosition fieldPosition) {
        return dateTimeFormat.format(date, toAppendTo, fieldPosition);
    }

    @Override
    public Date parse(final String string, final ParsePosition parsePosition) {
        // Try date-time with zone first, then date-time, then date only. The zoned attempt reads an
        // explicit zone offset such as "+02:00".
        Date result = zonedDateTimeFormat.parse(string, parsePosition);
        if (result != null) {
            return result;
        }

        // A failed attempt leaves the ParsePosition index unchanged, so the next pattern starts at
        // the same place; for example, a date-only string fails both date-time patterns and parses
        // as midnight UTC.
        result = dateTimeFormat.parse(string, parsePosition);
        if (result != null) {
            return result;
        }

        return dateFormat.parse(string, parsePosition);
    }
}
