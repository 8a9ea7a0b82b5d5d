/*
 * Turns lyric text lines into rows. Each row holds a start time, its text, and a duration that
 * callers set later. Rows order by start time, so a list of them can be sorted into playing order.
 * The LRC parser can give several rows from one line, while the plain-text parser gives one row at
 * a time given to it.
 */
package com.alvetro.niuwa.common.widget.lyric;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * One line of lyrics and the time, in ms from the start, at which it is sung. Rows sort by time.
 */
public class LrcRow implements Comparable<LrcRow> {

    /**
     * Minutes and seconds, with an optional fraction after a dot or a colon, inside square
     * brackets.
     */
    private static final Pattern TIME_TAG = Pattern.compile("\\[(\\d+):(\\d+)(?:[.:](\\d+))?\\]");

    private long startTime;
    private long duration;
    private String content;

    public LrcRow(long startTime, String content) {
        this.startTime = startTime;
        this.content = content;
    }

    /**
     * A line of an LRC file, "[01:02.50][01:30.00]text": one row for each time tag, all with the
     * text after the tags. A line without a time tag (such as "[ti:title]") gives null.
     */
    public static List<LrcRow> parseRows(String line) {
        if (line == null) {
            return null;
        }
        Matcher matcher = TIME_TAG.matcher(line);
        List<Long> times = new ArrayList<>();
        int end = 0;
        // Only tags packed together from the start of the line count. Each match must begin where
        // the last one ended, so a time tag inside the text ends the scan and stays part of the
        // content.
        while (matcher.find() && matcher.start() == end) {
            // Example: [01:02.50] gives 1 × 60000 + 2 × 1000 = 62000 before the fraction is added.
            long millis = Long.parseLong(matcher.group(1)) * 60000 + Long.parseLong(matcher.group(2)) * 1000;
            String fraction = matcher.group(3);
            if (fraction != null) {
                // The fraction is read as a decimal, so .5 and .50 both add 500 ms and .123 adds
                // 123.
                millis += (long) (Double.parseDouble("0." + fraction) * 1000);
            }
            times.add(millis);
            end = matcher.end();
        }
        if (times.isEmpty()) {
            return null;
        }
        // The text after the last tag. A line with only tags gives rows with empty text.
        String content = line.substring(end).trim();
        List<LrcRow> rows = new ArrayList<>();
        for (Long time : times) {
            rows.add(new LrcRow(time, content));
        }
        return rows;
    }

    /**
     * A line of a plain text lyric, shown at second baseTime of the song; a blank line gives null.
     */
    public static List<LrcRow> parseTxtRows(String line, int baseTime) {
        if (line == null || line.trim().length() == 0) {
            return null;
        }
        List<LrcRow> rows = new ArrayList<>();
        // baseTime is in seconds, and the long multiply keeps large values from overflowing.
        rows.add(new LrcRow(baseTime * 1000L, line.trim()));
        return rows;
    }

    public long getStartTime() {
        return startTime;
    }

    public long getDuration() {
        return duration;
    }

    public void setDuration(long duration) {
        this.duration = duration;
    }

    public String getContent() {
        return content;
    }

    @Override
    public int compareTo(LrcRow another) {
        // Compares explicitly instead of subtracting, because the difference of two longs cast to
        // int could overflow and flip the sign.
        return startTime < another.startTime ? -1 : (startTime == another.startTime ? 0 : 1);
    }
}
