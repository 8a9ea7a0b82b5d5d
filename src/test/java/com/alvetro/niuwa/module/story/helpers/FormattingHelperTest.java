/*
 * Pins FormattingHelper's text formats and DateHelper's ISO 8601 round trip, building the date in
 * the default time zone so the minute-precision string matches the fields passed in.
 */
package com.alvetro.niuwa.module.story.helpers;

import org.joda.time.DateTime;
import org.joda.time.DateTimeZone;
import org.junit.Test;

import static org.junit.Assert.assertEquals;

public class FormattingHelperTest {

    @Test
    public void formatsAndParsesTheDatesShownInTheSupportPanel() {
        DateTime installed = new DateTime(2017, 3, 9, 14, 5, 30, DateTimeZone.getDefault());

        assertEquals("2017-03-09 14:05", FormattingHelper.formatDateAsYMDHM(installed));
        assertEquals(installed.getMillis(),
                DateHelper.parseISO8601Date(DateHelper.formatISO8601Date(installed)).getMillis());
        assertEquals("2 hrs 0 mins ago",
                FormattingHelper.formatDateAsTimeAgo(new DateTime().minusHours(2).minusSeconds(1)));
        // The fraction is shown as a whole percent in brackets: 0.256 is 25.6, which rounds to 26.
        assertEquals("(26%)", FormattingHelper.formatPercentageInBrackets(0.256));
    }
}
