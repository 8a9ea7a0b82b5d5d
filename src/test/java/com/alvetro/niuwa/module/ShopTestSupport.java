/*
 * Polling helpers for the shop tests. await steps the paused main looper and real time until a
 * condition holds, and nextMessage and addMessages drain the shadow application's queue of started
 * services to collect the message texts passed in their content extra.
 */
package com.alvetro.niuwa.module;

import android.content.Intent;
import android.os.Looper;

import org.robolectric.RuntimeEnvironment;

import java.time.Duration;
import java.util.List;
import java.util.concurrent.Callable;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/**
 * For the shop tests (with AppTestSupport's server stand-in): waiting in real time for the
 * server's answers to reach the main looper, and the messages the screens show.
 */
public final class ShopTestSupport {

    private ShopTestSupport() {
    }

    /** Idles the main looper until done answers true (10 s at most). */
    public static void await(Callable<Boolean> done) throws Exception {
        // Looper time is idled before each check, so even a condition that already holds costs one
        // 100 ms step. The limit is 200 rounds of 100 ms looper time plus 50 ms sleep.
        for (int i = 0; i < 200; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            if (done.call()) {
                return;
            }
            Thread.sleep(50);
        }
        fail("timed out");
    }

    /** The text of the next message that SystemMsgService was asked to show, or null. */
    public static String nextMessage() {
        Intent intent;
        // Started services without a content extra are consumed and dropped here, so later callers
        // can no longer see them.
        while ((intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()) != null) {
            if (intent.hasExtra("content")) {
                return intent.getStringExtra("content");
            }
        }
        return null;
    }

    /** Adds to shown every message shown since the last call. */
    public static void addMessages(List<String> shown) {
        // Stops at the first null, which means the started-service queue is empty.
        for (String message; (message = nextMessage()) != null; ) {
            shown.add(message);
        }
    }
}
