/*
 * Drives the course roadmap screen against the test server from AppTestSupport. With a signed-in
 * guest, it lists units and opens the current one in a UnitFragment, and it lists them again after
 * the screen is recreated; signed out, it shows the error page even on retry. The server starts
 * once per class and each test ends signed out, so each test signs in for itself. Replies come
 * back while real time passes, so each step is followed by pump before any view is read.
 */
package com.alvetro.niuwa.module.babyintiation;

import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.alvetro.niuwa.AppTestSupport;
import com.alvetro.niuwa.R;
import com.alvetro.niuwa.common.widget.pulltorefresh.PullToRefreshListView;
import com.alvetro.niuwa.module.unit.fragment.UnitFragment;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class StudyCourseActivityTest {

    @BeforeClass
    public static void server() throws Exception {
        AppTestSupport.startServer();
    }

    @After
    public void signOut() {
        AppTestSupport.signOut();
    }

    /**
     * Gives background work about three seconds of real time, thirty rounds of a 100 ms sleep,
     * while advancing the paused main looper by 100 ms per round so posted callbacks and delayed
     * messages run along with it.
     */
    private static void pump() throws InterruptedException {
        for (int i = 0; i < 30; i++) {
            Thread.sleep(100);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        }
    }

    @Test
    public void roadmapListsTheUnitsAndTheCurrentOneOpens() throws Exception {
        // The baby's birth time is three years before now, 3 × 365 × 24 × 3600 × 1000 =
        // 94,608,000,000 ms, computed in long arithmetic since the product overflows int.
        AppTestSupport.signInGuestWithBaby("Lily", System.currentTimeMillis() - 3L * 365 * 24 * 3600 * 1000);
        ActivityController<StudyCourseActivity> controller = Robolectric.buildActivity(StudyCourseActivity.class).setup();
        StudyCourseActivity activity = controller.get();
        pump();

        ListView list = (ListView) ((PullToRefreshListView) activity.findViewById(R.id.listview)).getRefreshableView();
        assertTrue(list.getAdapter().getCount() > 2);
        // Child 1, not 0, is the first unit row, so a leading row comes before the units, and a
        // count above two means units were loaded.
        View current = list.getChildAt(1).findViewById(R.id.container);
        assertEquals("Unit 1", ((TextView) current.findViewById(R.id.unit_title)).getText().toString());

        // Clicking the unit container adds the unit fragment, found afterwards by its tag; its
        // title and progress text are compared with what the server returns.
        current.performClick();
        pump();
        UnitFragment unit = (UnitFragment) activity.getSupportFragmentManager().findFragmentByTag(UnitFragment.FRAGMENT_TAG);
        assertEquals("Hello 你好", ((TextView) unit.getView().findViewById(R.id.unit_title)).getText().toString());
        assertEquals("已完成 0/3", ((TextView) unit.getView().findViewById(R.id.progress)).getText().toString());
        // Ends the screen with this test: its bus subscriptions and receivers belong to this
        // test's application and would otherwise hear the events of the tests that follow.
        controller.pause().stop().destroy();
    }

    @Test
    public void theRoadmapListsTheUnitsAgainAfterTheScreenIsRecreated() throws Exception {
        AppTestSupport.signInGuestWithBaby("Lily", System.currentTimeMillis() - 3L * 365 * 24 * 3600 * 1000);
        ActivityController<StudyCourseActivity> controller = Robolectric.buildActivity(StudyCourseActivity.class).setup();
        pump();
        // Recreation rebuilds the activity, and its list must be filled again, so the second pump
        // waits for the reload.
        controller.recreate();
        pump();

        ListView list = (ListView) ((PullToRefreshListView) controller.get().findViewById(R.id.listview)).getRefreshableView();
        assertTrue(list.getAdapter().getCount() > 2);
        controller.pause().stop().destroy();
    }

    @Test
    public void withNoChosenBabyTheRoadmapShowsTheErrorPageAgainOnRetry() throws Exception {
        // Signed out before the screen opens, so no baby is chosen and loading ends on the error
        // page.
        AppTestSupport.signOut();
        ActivityController<StudyCourseActivity> controller = Robolectric.buildActivity(StudyCourseActivity.class).setup();
        StudyCourseActivity activity = controller.get();
        pump();

        View retry = activity.findViewById(R.id.refresh_button);
        assertFalse(activity.findViewById(R.id.loading_view).isShown());
        assertTrue(retry.isShown());

        // A retry with still no baby must land on the same error page, with the loading view
        // hidden again.
        retry.performClick();
        pump();
        assertFalse(activity.findViewById(R.id.loading_view).isShown());
        assertTrue(retry.isShown());
        controller.pause().stop().destroy();
    }
}
