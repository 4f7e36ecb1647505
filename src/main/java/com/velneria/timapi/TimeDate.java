package com.velneria.timapi;

import java.util.Calendar;

/**
 * A point in time as its calendar fields in the terminal's time zone. The month is zero-based
 * (January is 0), as in java.util.Calendar.
 */
public class TimeDate {

    /**
     * The calendar is read at every call, so its time zone and any later change to it show in all
     * getters.
     */
    protected final Calendar calendar;

    public TimeDate() {
        // The current time, in the JVM's default time zone.
        this(Calendar.getInstance());
    }

    protected TimeDate(Calendar calendar) {
        this.calendar = calendar;
    }

    public int getYear() {
        return calendar.get(Calendar.YEAR);
    }

    /** Zero-based month: 0 is January. */
    public int getMonth() {
        return calendar.get(Calendar.MONTH);
    }

    public int getDay() {
        return calendar.get(Calendar.DAY_OF_MONTH);
    }

    public int getHour() {
        return calendar.get(Calendar.HOUR_OF_DAY);
    }

    public int getMinute() {
        return calendar.get(Calendar.MINUTE);
    }

    public int getSecond() {
        return calendar.get(Calendar.SECOND);
    }

    @Override
    public String toString() {
        // The month is shifted to one-based for the text only, so month 0 prints as 01.
        return String.format("%04d-%02d-%02d %02d:%02d:%02d", getYear(), getMonth() + 1, getDay(),
                getHour(), getMinute(), getSecond());
    }
}
