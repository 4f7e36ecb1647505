package com.velneria.timapi.protocol;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

/**
 * A time stamp of a SIXml message, read and written with a SimpleDateFormat pattern (e.g.
 * "yyyyMMdd'T'HHmmssZ" for 20110222T191558+0100).
 */
public class TimeDate extends com.velneria.timapi.TimeDate {

    /** Now. */
    public TimeDate() {
        super();
    }

    /**
     * @throws IllegalArgumentException if the text does not match the pattern
     */
    public TimeDate(String pattern, String text) {
        super(parse(pattern, text));
    }

    /**
     * Throws IllegalArgumentException on mismatch. The parsed instant is kept but not the offset
     * written in the text. A SimpleDateFormat is not thread-safe, so each call builds its own.
     */
    private static Calendar parse(String pattern, String text) {
        try {
            Calendar calendar = Calendar.getInstance();
            // Lenient by default, so out-of-range fields roll over instead of failing. Text after
            // the matched part is ignored.
            calendar.setTime(new SimpleDateFormat(pattern, Locale.ROOT).parse(text));
            return calendar;
        } catch (ParseException e) {
            throw new IllegalArgumentException("time stamp '" + text + "' does not match " + pattern, e);
        }
    }

    public String format(String pattern) {
        // Writes in the default time zone: 20110222T191558+0100 read on a UTC host comes back as
        // 20110222T181558+0000.
        return new SimpleDateFormat(pattern, Locale.ROOT).format(calendar.getTime());
    }
}
