package com.alvetro.niuwa.module.story.helpers;

import java.util.Locale;

import org.joda.time.DateTime;
import org.joda.time.Period;
import org.joda.time.b.a_2;
import org.joda.time.b.b_2;
import org.joda.time.b.k;
import org.joda.time.b.l;

public class FormattingHelper {

    private static final k PERIOD_FORMATTER = new l()
            .j().c(" y ")
            .k().c(" m ")
            .l().c(" w ")
            .m().c(" d ")
            .n().b(" hr ", " hrs ")
            .h().o().b(" min ", " mins ")
            .a();

    private static final b_2 FRIENDLY_DATETIME_FORMATTER = a_2.a("MMMM dd, yyyy");
    private static final b_2 HMYMD_DATETIME_FORMATTER = a_2.a("YYYY-MM-dd HH:mm");

    public static String formatBytesAsMegabytes(long numBytes) {
        // Binary megabytes: 1,572,864 bytes prints "1.50 MB"; the decimal separator follows the
        // default locale.
        return String.format(Locale.getDefault(), "%.2f MB", (((double)numBytes) / (1024 * 1024)));
    }

    public static String formatPercentageInBrackets(double value) {
        // Takes a fraction, not a percentage: 0.256 prints "(26%)"; "%%" is a literal percent
        // sign.
        return String.format(Locale.getDefault(), "(%.0f%%)", 100 * value);
    }

    public static String formatDateAsTimeAgo(DateTime then) {
        // Measured from then to now; a future date gives negative fields.
        Period period = new Period(then, new DateTime());
        return PERIOD_FORMATTER.a(period) + "ago";
    }

    public static String formatDateAsFriendlyString(DateTime dateTime) {
        return FRIENDLY_DATETIME_FORMATTER.a(dateTime);
    }

    public static String formatDateAsYMDHM(DateTime dateTime) {
        return HMYMD_DATETIME_FORMATTER.a(dateTime);
    }
}
