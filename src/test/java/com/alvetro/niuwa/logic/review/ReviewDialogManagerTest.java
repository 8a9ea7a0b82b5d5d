/*
 * Follows whether the rating prompt may show through a fresh install, two app launches, the user
 * turning the prompt off, and an upgrade. The manager is a process-wide singleton that is cleared
 * by reflection before each test. Install state and the review flag live in ReviewPrefs, and each
 * StartupInitializer.init call counts as one launch.
 */
package com.alvetro.niuwa.logic.review;

import android.app.Application;

import com.alvetro.niuwa.AppContext;
import com.alvetro.niuwa.logic.startup.StartupInitializer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class ReviewDialogManagerTest {

    /**
     * The manager keeps the first application's context for the life of the process; in this
     * host each test has an application and a data folder of its own, so the test starts it anew.
     */
    @Before
    public void newManager() throws Exception {
        // Clearing the private static field "instance" makes the next getInstance build a manager
        // bound to this test's application. If that field is renamed, getDeclaredField throws
        // NoSuchFieldException and every test fails in setup.
        Field instance = ReviewDialogManager.class.getDeclaredField("instance");
        instance.setAccessible(true);
        instance.set(null, null);
    }

    @Test
    public void theRatingPromptWaitsForTheThirdLaunchOfAFreshInstallAndStopsWhenTurnedOff() {
        Application app = RuntimeEnvironment.getApplication();
        AppContext.setContext(app);
        ReviewDialogManager manager = ReviewDialogManager.getInstance(app);
        // What the main screen does on a first install.
        ReviewPrefs.onAppInstalled(app);
        manager.resetAfterRate();
        assertEquals("newly_install", ReviewPrefs.getInstallType(app));
        // Straight after the install the launch count is too low, so the prompt must not be
        // offered yet.
        assertFalse(manager.isEligibleForRating());

        // With the install as the first launch, the first init is the second launch and still too
        // early. The second init is the third launch and is the first that makes the user
        // eligible.
        StartupInitializer.Companion.getInstance().init();
        assertFalse(manager.isEligibleForRating());
        StartupInitializer.Companion.getInstance().init();
        assertTrue(manager.isEligibleForRating());

        // Turning the review flag off outweighs the launch count, so a user who met the count is
        // turned down again.
        ReviewPrefs.setReviewFlag(app, false);
        assertFalse(manager.isEligibleForRating());

        // An upgrade lets the prompt show again, worded for an update.
        ReviewPrefs.onAppInstalled(app);
        assertEquals("update", ReviewPrefs.getInstallType(app));
        assertTrue(manager.isEligibleForRating());
    }
}
