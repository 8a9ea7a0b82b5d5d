/*
 * Makes the story server refuse sign-in by storing an e-mail account, then queues work with
 * runWhenAuthenticated. It checks that the work does not run during the first 2 s. After the
 * e-mail is removed, it waits for the retry to succeed and checks three things: at least
 * RETRY_DELAY_MILLIS have passed, the work ran once, and the user id is based on the device id.
 */
package com.alvetro.niuwa.module.story.data;

import android.os.Looper;
import android.os.SystemClock;

import com.alvetro.niuwa.AppTestSupport;
import com.alvetro.niuwa.MyApplication;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;

import static com.alvetro.niuwa.module.story.StoryActivityTest.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Device sign-in with the story server: work waits for it, and a refused sign-in is tried again
 * ten seconds later.
 */
@RunWith(RobolectricTestRunner.class)
public class AuthenticationManagerTest {

    @BeforeClass
    public static void startServer() throws Exception {
        AppTestSupport.startServer();
    }

    @Test
    public void aRefusedSignInIsTriedAgainAndThenRunsTheWaitingWork() throws Exception {
        MyApplication app = (MyApplication) RuntimeEnvironment.getApplication();
        AuthenticationManager auth = app.getAuthenticationManager();
        // The story server refuses every e-mail account.
        SessionManager.getStore(app).edit().putString(SessionManager.KEY_USER_EMAIL, "mia@example.com").commit();
        // The counter is a one-element array so that the lambda can increment it.
        int[] runs = {0};
        long start = SystemClock.uptimeMillis();
        auth.runWhenAuthenticated(() -> runs[0]++);
        // 100 rounds of 20 ms make about 2 s, well short of the retry delay, so no second attempt
        // has happened yet.
        for (int i = 0; i < 100; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            Thread.sleep(20);
        }
        assertEquals(0, runs[0]);
        assertFalse(auth.isAuthenticated());

        SessionManager.getStore(app).edit().remove(SessionManager.KEY_USER_EMAIL).commit();
        assertTrue(waitFor(auth::isAuthenticated));
        // The start time and this reading come from the same SystemClock, which idleFor moves
        // forward.
        assertTrue(SystemClock.uptimeMillis() - start >= AuthenticationManager.RETRY_DELAY_MILLIS);
        // The queued work runs only once, even though sign-in took two attempts.
        assertEquals(1, runs[0]);
        assertEquals("device-" + DeviceIdentityManager.getDeviceId(), auth.getUserId());
    }
}
