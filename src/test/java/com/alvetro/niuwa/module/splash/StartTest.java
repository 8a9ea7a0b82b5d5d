/*
 * Follows a cold start for a signed-in mobile account. SplashActivity is set up, and the looper
 * and real time run until an activity start is recorded on the application. That intent then
 * builds MainActivity, whose home content is awaited before the tabs, baby name and course title
 * are checked. The controller field keeps MainActivity so the @After hook can pause, stop and
 * destroy it before signing out.
 */
package com.alvetro.niuwa.module.splash;

import android.content.Intent;
import android.os.Looper;
import android.widget.TabWidget;
import android.widget.TextView;

import com.alvetro.niuwa.AppTestSupport;
import com.alvetro.niuwa.R;
import com.alvetro.niuwa.module.ShopTestSupport;
import com.alvetro.niuwa.module.mainentrance.MainActivity;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/**
 * The start: the launcher's SplashActivity goes on to MainActivity, which shows its tabs and the
 * lessons home loaded from the server stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public class StartTest {

    @BeforeClass
    public static void startServer() throws Exception {
        AppTestSupport.startServer();
    }

    /**
     * Stays null when the test fails before MainActivity is built, hence the null check in
     * closeAndSignOut.
     */
    private ActivityController<MainActivity> controller;

    /** Closes the main screen, so that none of its image loads ends in a later test, and signs out. */
    @After
    public void closeAndSignOut() {
        if (controller != null) {
            controller.pause().stop().destroy();
        }
        AppTestSupport.signOut();
    }

    @Test
    public void splashOpensMainActivityWithItsTabsAndTheHomeContentFromTheServer() throws Exception {
        // The birth time is set relative to the current clock, so the baby is always about three
        // years old when the test runs. 3L keeps the arithmetic in long: 3*365*24*3600*1000 =
        // 94,608,000,000, which would overflow an int.
        AppTestSupport.signInWithMobileAndBaby("Mia", System.currentTimeMillis() - 3L * 365 * 24 * 3600 * 1000);

        Robolectric.buildActivity(SplashActivity.class).setup();
        // The user refresh answers on a real thread: the looper runs on until the splash goes on.
        Intent next = null;
        // Up to 100 rounds of 200 ms looper time plus 50 ms sleep, 20 s of app time and 5 s of
        // real sleep. If nothing starts, next stays null and getComponent below throws.
        for (int i = 0; i < 100 && next == null; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
            Thread.sleep(50);
            // The start is read from the application's shadow, because the splash activity's
            // instance is not kept.
            next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        }
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());

        // Building MainActivity from the splash's own intent carries over whatever extras the
        // splash put on it.
        controller = Robolectric.buildActivity(MainActivity.class, next).setup();
        MainActivity main = controller.get();
        // Lets 8 s of app time pass so delayed main-thread work runs before the wait for the home
        // content.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(8));
        // The home content answers on a real thread too.
        TextView course = (TextView) main.findViewById(R.id.large_container_ttl);
        ShopTestSupport.await(() -> course.getText().length() > 0);

        TabWidget tabs = (TabWidget) main.findViewById(android.R.id.tabs);
        assertEquals(3, tabs.getTabCount());
        // The baby's nick and the course of its level, as the server stand-in answers them.
        assertEquals("Mia的", ((TextView) main.findViewById(R.id.baby_name)).getText().toString());
        assertEquals("启蒙一级", course.getText().toString());
    }
}
