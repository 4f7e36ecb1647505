/*
 * Provides date-format constants and helpers that turn time zones into "+hh:mm" offset strings.
 * Every offset is read for the current moment, and current-zone helpers build fixed-offset GMT
 * zones from the default zone's present offset, so they carry no daylight-saving rules.
 */
package io.mpos.shared.helper;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class TimeHelper {
    public final static String DATE_FORMAT = "yyyy-MM-dd";
    public final static String DATE_FORMAT_YYMMDD = "yyMMdd";
    public final static String TIME_FORMAT = "HHmmss";
    public final static String DATE_TIME_FORMAT = "yyyy-MM-dd HH:mm:ss";
    public final static String DATE_TIME_ZONE_FORMAT = "yyyy-MM-dd HH:mm:ssZZZZZ";
    public final static String DATE_TIME_UTC_FORMAT = "yyyy-MM-dd HH:mm:ss.SSS";

    private final static String TIME_ZONE_DATE_FORMAT = "ZZZZZ";

    /**
     * Matches a trailing sign, two digits, a colon and two digits. Group 1 is the whole offset,
     * such as "+02:00".
     */
    private final static String ISO_8601_DATE_FORMAT = "(([+|-]\\d{2}):(\\d{2}))$";
    private final static Pattern ISO_8601_REGEX = Pattern.compile(ISO_8601_DATE_FORMAT);
    private final static int ISO_8601_TIME_ZONE_GROUP_ID = 1;

    private final static Pattern TIME_ZONE_EXPECTED_PATTERN = Pattern.compile("^([+|-]\\d\\d):(\\d\\d)$");
    private final static Pattern TIME_ZONE_REPLACE_PATTERN = Pattern.compile("^([+|-]\\d\\d)(\\d\\d)$");

    public static SimpleDateFormat createDateTimeFormat(String format) {
        // Uses Locale.US, so digits stay ASCII whatever the device locale.
        return new SimpleDateFormat(format, Locale.US);
    }

    /**
     * A string ending in "+02:00" gives the zone GMT+02:00. A string ending in "Z", or in an
     * offset without a colon, gives null.
     */
    public static TimeZone extractTimeZoneFromIso8601String(final String date) {
        if (date == null || date.isEmpty()) {
            return null;
        }
        Matcher matcher = ISO_8601_REGEX.matcher(date);
        if (matcher.find()) {
            String gmtTimeZoneOffsetStr = "GMT" + matcher.group(ISO_8601_TIME_ZONE_GROUP_ID);
            return TimeZone.getTimeZone(gmtTimeZoneOffsetStr);
        }
        return null;
    }

    public static TimeZone getCurrentTimeZone() {

        // The result is a fixed zone such as GMT+01:00, taken from the default zone's offset right
        // now.
        String gmtTimeZoneOffsetStr = "GMT" + timeZoneToOffsetString(TimeZone.getDefault());
        return TimeZone.getTimeZone(gmtTimeZoneOffsetStr);
    }

    public static String getCurrentTimeZoneString() {

        return timeZoneToOffsetString(getCurrentTimeZone());
    }

    public static String getTimeZoneFromCreatedTimeZone(TimeZone timeZone) {
        if (timeZone != null) {
            return timeZoneToOffsetString(timeZone);
        } else {
            return getCurrentTimeZoneString();
        }
    }

    /**
     * Formats the current time with the "ZZZZZ" pattern and normalizes the output to "+hh:mm".
     * Outputs of "Z" or "GMT" become "+00:00", colon forms pass through unchanged, and a form like
     * "+0530" becomes "+05:30". Any other output gives null.
     */
    public static String timeZoneToOffsetString(TimeZone timeZone) {
        if (timeZone == null) {
            return null;
        }

        SimpleDateFormat formatter = new SimpleDateFormat(TIME_ZONE_DATE_FORMAT, Locale.US);
        formatter.setTimeZone(timeZone);
        String dateString = formatter.format(new Date());
        if (dateString.equalsIgnoreCase("Z") || dateString.equalsIgnoreCase("GMT")) {
            return "+00:00";
        }

        if (TIME_ZONE_EXPECTED_PATTERN.matcher(dateString).matches()) {
            return dateString;
        }

        Matcher matcher = TIME_ZONE_REPLACE_PATTERN.matcher(dateString);
        if (matcher.matches()) {
            return String.format("%s:%s", matcher.group(1), matcher.group(2));
        }

        return null;
    }
}
