/*
 * Represents a telemetry event as a version, creation time, path and URL-encoded body, and
 * converts it to and from a single pipe-delimited line. stringify joins events one per line, and
 * unstringify splits on newlines and keeps only the lines fromString can parse, dropping the rest.
 * New events are stamped with the current version and the time in epoch milliseconds.
 */
package com.alvetro.niuwa.module.story.data.telemetry;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.regex.Pattern;

import org.jetbrains.annotations.Nullable;
import org.joda.time.DateTime;

public class TelemetryEvent {
    private static final String DELIMITER = "|";
    private static final int CURRENT_VERSION = 1;

    private final int mVersion;
    private final long mTime;
    private final String mPath;
    private final String mBody;

    protected TelemetryEvent(String path, Map<String, String> params) {
        mVersion = CURRENT_VERSION;
        mTime = DateTime.now().getMillis();
        mPath = path;
        mBody = encodeParameters(params);
    }

    private TelemetryEvent(int version, long time, String path, String body) {
        mVersion = version;
        mTime = time;
        mPath = path;
        mBody = body;
    }

    @Nullable
    public static TelemetryEvent fromString(String eventString) {
        TelemetryEvent e = null;
        // The limit of 4 keeps any further pipes inside the body, e.g. "1|1000|reads.json|a=1|b"
        // splits into 1, 1000, reads.json and a=1|b.
        String[] parts = eventString.split(Pattern.quote(DELIMITER), 4);
        if (parts.length != 0) {
            int version = 0;
            try {
                // A non-numeric version makes the line unreadable and yields null. A line from
                // another version, or one with fewer than four fields, also yields null.
                version = Integer.parseInt(parts[0]);
            } catch (NumberFormatException exception) {
                return e;
            }
            if (version == CURRENT_VERSION && parts.length == 4) {
                long time = Long.parseLong(parts[1]);
                String path = parts[2];
                String body = parts[3];
                e = new TelemetryEvent(version, time, path, body);
            }
        }
        return e;
    }

    public static String stringify(Iterable<TelemetryEvent> events) {
        StringBuilder sb = new StringBuilder();
        for (TelemetryEvent event : events) {
            String eventString = event.stringify();
            // A newline inside an event would split it into two lines on unstringify, so such an
            // event is rejected instead.
            if (eventString.contains("\n")) {
                throw new RuntimeException("Event string contains a newline.");
            }
            sb.append(eventString);
            sb.append("\n");
        }
        // trim drops the final newline, along with any leading whitespace of the first event and
        // trailing whitespace of the last.
        return sb.toString().trim();
    }

    public static List<TelemetryEvent> unstringify(String eventString) {
        String[] eventStrings = eventString.split("\n");
        List<TelemetryEvent> events = new ArrayList<>();
        for (String string : eventStrings) {
            TelemetryEvent ev = fromString(string);
            if (ev != null) {
                events.add(ev);
            }
        }
        return events;
    }

    public String stringify() {
        return getVersion() + DELIMITER + getTime() + DELIMITER + getPath() + DELIMITER + getBody();
    }

    protected int getVersion() {return mVersion;}
    public long getTime() {return mTime;}
    public String getPath() {return mPath;}
    public String getBody() {return mBody;}

    private String encodeParameters(Map<String, String> params) {
        StringBuilder encodedParams = new StringBuilder();
        try {
            for (Map.Entry<String, String> entry : params.entrySet()) {
                encodedParams.append(URLEncoder.encode(entry.getKey(), "UTF-8"));
                encodedParams.append('=');
                encodedParams.append(URLEncoder.encode(entry.getValue(), "UTF-8"));
                // Every pair, including the last, is followed by '&', e.g. {a=1} becomes "a=1&".
                // An empty map gives an empty body, and pair order follows the map's iteration
                // order.
                encodedParams.append('&');
            }
            return encodedParams.toString();
        } catch (UnsupportedEncodingException uee) {
            throw new RuntimeException("Encoding not supported: UTF-8", uee);
        }
    }
}
