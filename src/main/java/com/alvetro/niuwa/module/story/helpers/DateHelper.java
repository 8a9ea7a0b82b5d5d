/*
 * Converts between ISO 8601 text and Joda DateTime values, and derives two clock figures: the
 * default time zone's current offset from UTC and the whole hours between two instants. Every
 * member is static, and the two formatters are shared because Joda formatters are immutable.
 */
package com.alvetro.niuwa.module.story.helpers;

import java.util.Date;
import java.util.TimeZone;

import org.jetbrains.annotations.NotNull;
import org.joda.time.DateTime;
import org.joda.time.Duration;
import org.joda.time.format.DateTimeFormatter;
import org.joda.time.format.ISODateTimeFormat;

public class DateHelper {

    private static final DateTimeFormatter PARSER = ISODateTimeFormat.dateTimeParser();
    /**
     * Prints without milliseconds, so text parsed back from this output has lost any sub-second
     * part.
     */
    private static final DateTimeFormatter PRINTER = ISODateTimeFormat.dateTimeNoMillis();

    public static DateTime parseISO8601Date(@NotNull String dateString) {
        return PARSER.parseDateTime(dateString);
    }

    public static String formatISO8601Date(DateTime dateTime) {
        return PRINTER.print(dateTime);
    }

    // Offset of the default time zone from UTC right now, in seconds.
    public static int getTimezoneOffset() {
        return TimeZone.getDefault().getOffset(new Date().getTime()) / 1000;
    }

    public static long getWholeHoursBetween(DateTime time1, DateTime time2) {
        // Integer hours truncated toward zero: 90 minutes gives 1, and a time2 earlier than time1
        // gives a negative count.
        return new Duration(time1, time2).getStandardHours();
    }
}
