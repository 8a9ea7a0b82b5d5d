/*
 * Checks how SplashActivity hands off to MainActivity. With nobody signed in, the splash delay
 * alone starts main at 3000 ms of looper time; when tryToStartMain is called directly, it needs
 * both conditions before it starts main, and it starts it only once.
 */
package com.alvetro.niuwa.module.splash;

import android.content.Intent;
import android.os.Looper;

import com.alvetro.niuwa.AppTestSupport;
import com.alvetro.niuwa.R;
import com.alvetro.niuwa.module.mainentrance.MainActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class SplashActivityTest {

    /** The splash of a start with nobody signed in, whatever an earlier test left. */
    @Before
    public void signOut() {
        AppTestSupport.signOut();
    }

    @Test
    public void opensMainOnceTheSplashDelayIsOver() {
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        // 2900 ms is just short of the delay. The next 100 ms bring it to 3000 ms, when main must
        // start, so the delay lies in (2900, 3000].
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2900));
        assertNull(shadowOf(splash).getNextStartedActivity());
        assertFalse(splash.isFinishing());

        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        Intent main = shadowOf(splash).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), main.getComponent().getClassName());
        // A plain launch: the intent to main carries no action.
        assertNull(main.getAction());
        assertTrue(splash.isFinishing());
    }

    @Test
    public void mainWaitsForBothConditionsAndOpensOnlyOnce() {
        // Only create() is run and no looper time is let pass, so any start below can only come
        // from the direct tryToStartMain calls.
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).create().get();
        // The delay condition alone must not start main.
        splash.tryToStartMain(SplashActivity.CONDITION_SPLASH_DELAY_OK);
        assertNull(shadowOf(splash).getNextStartedActivity());
        splash.tryToStartMain(SplashActivity.CONDITION_REFRESH_USER_INFO_OK);
        assertEquals(MainActivity.class.getName(), shadowOf(splash).getNextStartedActivity().getComponent().getClassName());
        // Reporting a condition again after main has started must start nothing more.
        splash.tryToStartMain(SplashActivity.CONDITION_REFRESH_USER_INFO_OK);
        assertNull(shadowOf(splash).getNextStartedActivity());

        // The ad tap without a link does nothing.
        splash.findViewById(R.id.splash_img_extra).performClick();
        assertNull(shadowOf(splash).getNextStartedActivity());
    }
}
