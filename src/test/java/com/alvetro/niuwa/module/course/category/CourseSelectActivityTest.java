/*
 * Opens the course category screen for the "song" category against the test server. It checks that
 * courses arrive, and that tapping the category already selected leaves the age spinner visible.
 * Unlike the roadmap tests it polls only until the adapter holds more than one row, for at most
 * thirty 100 ms rounds.
 */
package com.alvetro.niuwa.module.course.category;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;

import com.alvetro.niuwa.AppTestSupport;
import com.alvetro.niuwa.R;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class CourseSelectActivityTest {

    @BeforeClass
    public static void server() throws Exception {
        AppTestSupport.startServer();
    }

    @After
    public void signOut() {
        AppTestSupport.signOut();
    }

    @Test
    public void aCategoryListsItsCoursesFromTheServer() throws Exception {
        AppTestSupport.signInGuestWithBaby("Lily", System.currentTimeMillis() - 3L * 365 * 24 * 3600 * 1000);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), CourseSelectActivity.class)
                .putExtra(CourseSelectActivity.KEY_CATID, "song");
        CourseSelectActivity activity = Robolectric.buildActivity(CourseSelectActivity.class, intent).setup().get();
        ListView list = (ListView) activity.findViewById(R.id.listview);
        // Stops early once an adapter exists with more than its header row; each round sleeps real
        // time and advances the main looper by the same 100 ms.
        for (int i = 0; i < 30 && (list.getAdapter() == null || list.getAdapter().getCount() <= 1); i++) {
            Thread.sleep(100);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        }
        // The header, then rows of two courses.
        assertTrue(list.getAdapter().getCount() > 1);

        // Tapping the category already shown keeps its age spinner.
        activity.findViewById(R.id.course_cat_list).findViewWithTag("song").performClick();
        // Checked right after the click with no looper idle, so the spinner must still be visible
        // straight after the click handler returns.
        assertEquals(View.VISIBLE, activity.findViewById(R.id.course_select_spinner).getVisibility());
    }
}
