/*
 * Builds a telemetry event for story reading progress under the path reads.json, carrying the
 * story id, completion percentage and event type.
 */
package com.alvetro.niuwa.module.story.data.telemetry;

import com.alvetro.niuwa.module.story.data.json.Story;

import java.util.HashMap;
import java.util.Map;

public class ReadEvent extends TelemetryEvent {
    public enum Type {
        OPEN,
        MIDPOINT,
        EXIT_STORY
    }

    public ReadEvent(Story story, int percentComplete, Type eventType) {
        super("reads.json", makeParameters(story, percentComplete, eventType));
    }

    public static Map<String, String> makeParameters(Story story, int percentComplete, Type eventType) {
        Map<String, String> params = new HashMap<>();
        params.put("percent_complete", Integer.toString(percentComplete));
        // The type is recorded as its ordinal, so OPEN is 0, MIDPOINT is 1 and EXIT_STORY is 2;
        // reordering the enum changes the recorded values.
        params.put("event_type", Integer.toString(eventType.ordinal()));
        params.put("story_id", story.get_id());
        return params;
    }
}
