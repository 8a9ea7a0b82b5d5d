/*
 * Turns byte counts, fractions and Joda dates into display text: megabytes, a bracketed
 * percentage, a relative "ago" phrase, a long date and a year-month-day hour-minute stamp. Numbers
 * follow the default locale's decimal separator, and the formatters are built once and shared.
 */
package com.alvetro.niuwa.module.story.helpers;

import java.util.Locale;

import org.joda.time.DateTime;
import org.joda.time.Period;
import org.joda.time.format.DateTimeFormat;
import org.joda.time.format.DateTimeFormatter;
import org.joda.time.format.PeriodFormatter;
import org.joda.time.format.PeriodFormatterBuilder;

public class FormattingHelper {

    /**
     * Fields before minutes print only when nonzero, but printZeroAlways forces minutes to print,
     * so a period of 1 day exactly prints "1 d 0 mins " and formatDateAsTimeAgo appends "ago"; a
     * count of 1 takes the singular suffix.
     */
    private static final PeriodFormatter PERIOD_FORMATTER = new PeriodFormatterBuilder()
            .appendYears().appendSuffix(" y ")
            .appendMonths().appendSuffix(" m ")
            .appendWeeks().appendSuffix(" w ")
            .appendDays().appendSuffix(" d ")
            .appendHours().appendSuffix(" hr ", " hrs ")
            .printZeroAlways().appendMinutes().appendSuffix(" min ", " mins ")
            .toFormatter();

    private static final DateTimeFormatter FRIENDLY_DATETIME_FORMATTER = DateTimeFormat.forPattern("MMMM dd, yyyy");
    private static final DateTimeFormatter HMYMD_DATETIME_FORMATTER = DateTimeFormat.forPattern("YYYY-MM-dd HH:mm");

    public static String formatBytesAsMegabytes(long numBytes) {
        // Uses binary megabytes: 1,572,864 bytes is 1.5 × 1024 × 1024, printed as "1.50 MB".
        return String.format(Locale.getDefault(), "%.2f MB", (((double)numBytes) / (1024 * 1024)));
    }

    public static String formatPercentageInBrackets(double value) {
        // Expects a fraction, not a percent: 0.256 becomes 25.6, rounded to "(26%)"; the doubled
        // percent sign prints one literal sign.
        return String.format(Locale.getDefault(), "(%.0f%%)", 100 * value);
    }

    public static String formatDateAsTimeAgo(DateTime then) {
        Period period = new Period(then, new DateTime());
        return PERIOD_FORMATTER.print(period) + "ago";
    }

    public static String formatDateAsFriendlyString(DateTime dateTime) {
        return FRIENDLY_DATETIME_FORMATTER.print(dateTime);
    }

    public static String formatDateAsYMDHM(DateTime dateTime) {
        return HMYMD_DATETIME_FORMATTER.print(dateTime);
    }
}
