/*
 * Runs TimerService with a Messenger whose handler sits on the main looper, so each time-left
 * report lands in one list when looper time is advanced. One test checks a full countdown. The
 * other checks that a second start during a countdown keeps the running amount.
 */
package com.alvetro.niuwa.services;

import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.Messenger;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class TimerServiceTest {

    /**
     * Filled in arrival order. JUnit builds a new test object for each test, so each test starts
     * with an empty list.
     */
    private final List<Long> remaining = new ArrayList<>();

    private Intent start(long millis) {
        Messenger messenger = new Messenger(new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                remaining.add(msg.getData().getLong(TimerService.EXTRA_MILLIS));
            }
        });
        // The service finds the reply channel and the countdown length under the extras messenger
        // and millis.
        return new Intent(RuntimeEnvironment.getApplication(), TimerService.class)
                .putExtra("messenger", messenger).putExtra("millis", millis);
    }

    @Test
    public void countsDownToZeroAndSendsTheTimeLeft() {
        Robolectric.buildService(TimerService.class, start(3000)).create().startCommand(0, 1);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4));

        assertTrue(remaining.size() >= 3);
        // The first report must fall within the first second of the 3000 ms countdown, and the
        // last must be exactly 0.
        assertTrue(remaining.get(0) <= 3000 && remaining.get(0) > 2000);
        assertEquals(0L, (long) remaining.get(remaining.size() - 1));
    }

    @Test
    public void aSecondStartGoesOnFromTheTimeLeftInsteadOfTheNewAmount() {
        ServiceController<TimerService> service =
                Robolectric.buildService(TimerService.class, start(5000)).create().startCommand(0, 1);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1500));
        remaining.clear();

        service.withIntent(start(60000)).startCommand(0, 2);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));

        // After 1500 ms of the 5000 ms run, about 3500 ms are left. A value near 60000 would mean
        // the new amount had been taken.
        assertTrue(remaining.get(0) < 5000);
    }
}
