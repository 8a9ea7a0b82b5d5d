/*
 * Sends two read events through the app's TelemetryManager and a third through a new
 * TelemetryManager, which acts like a restart. Because the device has not signed in, all three
 * stay in the stored queue. The test then decodes that queue and checks the order, the path, and
 * the event fields in each body.
 */
package com.alvetro.niuwa.module.story.data;

import com.alvetro.niuwa.MyApplication;
import com.alvetro.niuwa.module.story.data.json.Story;
import com.alvetro.niuwa.module.story.data.telemetry.ReadEvent;
import com.alvetro.niuwa.module.story.data.telemetry.TelemetryEvent;
import com.google.gson.Gson;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/**
 * Telemetry: read events that cannot be sent yet (the device has not signed in) stay queued, in
 * order, across a restart of the app.
 */
@RunWith(RobolectricTestRunner.class)
public class TelemetryManagerTest {

    @Test
    public void eventsThatCannotBeSentAreKeptAcrossARestart() {
        MyApplication app = (MyApplication) RuntimeEnvironment.getApplication();
        Story story = new Gson().fromJson("{\"_id\":\"s1\",\"title\":\"The Little Red Hen\"}", Story.class);
        app.getTelemetryManager().sendEvent(new ReadEvent(story, 0, ReadEvent.Type.OPEN));
        app.getTelemetryManager().sendEvent(new ReadEvent(story, 50, ReadEvent.Type.MIDPOINT));

        // The new manager's event is added after the two queued by the first one, so the queued
        // events survived the switch.
        new TelemetryManager(app).sendEvent(new ReadEvent(story, 100, ReadEvent.Type.EXIT_STORY));

        // The stored queue string is decoded back into events; the default "" applies when nothing
        // is stored.
        List<TelemetryEvent> queued = TelemetryEvent.unstringify(
                SessionManager.getStore(app).getString(SessionManager.KEY_EVENT_QUEUE, ""));
        assertEquals(3, queued.size());
        assertEquals("reads.json", queued.get(0).getPath());
        // The trailing & marks the end of the value, so for example percent_complete=50& cannot
        // match a longer value such as 500.
        assertTrue(queued.get(0).getBody().contains("event_type=0&"));
        assertTrue(queued.get(1).getBody().contains("percent_complete=50&"));
        assertTrue(queued.get(2).getBody().contains("event_type=2&"));
    }
}
