/*
 * Drives the road maps of the two baby lines against the local test server with the main looper
 * paused. Each test signs in a guest whose baby was born about 200 days ago. It opens the screen
 * with type "MC" and a server level, waits until rows are laid out, and then taps rows and reads
 * the started activities or toast services. Waiting, idling and starting come from RoadmapScreens,
 * while tapLesson and text are shared with NewRoadMapActivityTest.
 */
package com.alvetro.niuwa.module.NewRoadMap;

import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import com.alvetro.niuwa.AppTestSupport;
import com.alvetro.niuwa.R;
import com.alvetro.niuwa.module.mcphonics.detail.MCPhonicsDetailFragment;
import com.alvetro.niuwa.module.mcphonics.parentcourse.ParentCourseDetailActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.LooperMode;

import static com.alvetro.niuwa.module.NewRoadMap.NewRoadMapActivityTest.tapLesson;
import static com.alvetro.niuwa.module.NewRoadMap.NewRoadMapActivityTest.text;
import static com.alvetro.niuwa.module.NewRoadMap.RoadmapScreens.idle;
import static com.alvetro.niuwa.module.NewRoadMap.RoadmapScreens.nextStarted;
import static com.alvetro.niuwa.module.NewRoadMap.RoadmapScreens.start;
import static com.alvetro.niuwa.module.NewRoadMap.RoadmapScreens.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The road maps of the baby lines, B1MC and B2MC, whose units are parent courses. */
@RunWith(RobolectricTestRunner.class)
@LooperMode(LooperMode.Mode.PAUSED)
public class BabyRoadmapActivityTest {

    @BeforeClass
    public static void startServer() throws Exception {
        AppTestSupport.startServer();
    }

    @After
    public void signOut() {
        AppTestSupport.signOut();
    }

    @Before
    public void signIn() {
        // 200L keeps the arithmetic in long: 200 × 86,400,000 = 17,280,000,000 ms overflows an
        // int. The result is a birth time 200 days before now.
        AppTestSupport.signInGuestWithBaby("Leo", System.currentTimeMillis() - 200L * 86400000L);
    }

    @Test
    public void seedLineShowsItsUnitsAndOpensTheOpenOneAsAParentCourse() throws Exception {
        // "B1MC" selects the seed line and "type" selects the MC course family.
        final BabyRoadmapActivity activity = start(BabyRoadmapActivity.class,
                new Intent().putExtra("type", "MC").putExtra("server_lv", "B1MC"));
        // More than two laid-out children are needed because position 2 is read right below and
        // must already be bound.
        waitFor(() -> activity.mRecyclerVeiw.getChildCount() > 2);
        assertEquals("种子路线0-1岁", activity.mTitle.getText().toString());
        assertEquals("Peekaboo", text(activity.mRecyclerVeiw.findViewHolderForAdapterPosition(2).itemView, R.id.txt));

        // Row 1 is the open unit. Its tap must start ParentCourseDetailActivity with the unit's id
        // "pc1" rather than opening a lesson fragment.
        tapLesson(activity.mRecyclerVeiw, 1);
        Intent course = nextStarted();
        assertEquals(ParentCourseDetailActivity.class.getName(), course.getComponent().getClassName());
        assertEquals("pc1", course.getStringExtra("id"));

        // A full second of simulated time passes before each later tap, so a new tap is not fired
        // while the previous one's work is still queued.
        idle(1000);
        // Row 2 is still locked, so its tap starts no activity and only shows the
        // finish-earlier-lessons toast through a service.
        tapLesson(activity.mRecyclerVeiw, 2);
        assertEquals("学完前面的课程才可以学习哦～",
                shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService().getStringExtra("content"));
        idle(1000);
        activity.mBuyAll.performClick();
        // Buy-all on the seed line opens a web page whose key_url points at the parenting purchase
        // page.
        assertTrue(nextStarted().getStringExtra("key_url").contains("/parenting-purchase.html?"));
    }

    @Test
    public void sproutLineGroupsLessonsUnderTheirParentCourse() throws Exception {
        final ParentingRoadMapActivity activity = start(ParentingRoadMapActivity.class,
                new Intent().putExtra("type", "MC").putExtra("server_lv", "B2MC"));
        waitFor(() -> activity.mRecyclerVeiw.getChildCount() > 2);
        // Row 1 of the sprout line is a lesson whose floating header shows the parent course title
        // above the lesson's own title.
        View header = activity.mRecyclerVeiw.findViewHolderForAdapterPosition(1).itemView;
        assertEquals("Bath Time", text(header, R.id.floatview_txt));
        assertEquals("Splash", text(header, R.id.txt));

        // A raw down and up 5 px inside the header's window position go through the activity's
        // touch dispatch. This reaches whatever handles touches over the header, which a
        // performClick on the row would not.
        int[] at = new int[2];
        header.getLocationInWindow(at);
        long now = SystemClock.uptimeMillis();
        activity.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, at[0] + 5, at[1] + 5, 0));
        activity.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, at[0] + 5, at[1] + 5, 0));
        Intent course = nextStarted();
        assertEquals(ParentCourseDetailActivity.class.getName(), course.getComponent().getClassName());
        assertEquals("pc3", course.getStringExtra("id"));

        // Tapping the row itself rather than its header opens the lesson detail fragment instead
        // of a parent course screen.
        tapLesson(activity.mRecyclerVeiw, 1);
        assertNotNull(activity.getSupportFragmentManager().findFragmentByTag(MCPhonicsDetailFragment.FRAGMENT_TAG));
    }
}
