/*
 * Checks the study calendar screen for a guest who has just finished lesson l1. It covers the
 * current month's header, the day's lesson records and course dot, opening a record in the course
 * peeker, and moving back one month to an empty past day. The main looper is PAUSED, so state is
 * reached through waitFor polling. cell rebuilds grid cells from the calendar's adapter and clicks
 * the matching cell to select that day.
 */
package com.alvetro.niuwa.module.progress;

import android.content.Intent;
import android.view.View;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.ViewFlipper;

import com.alvetro.niuwa.AppTestSupport;
import com.alvetro.niuwa.R;
import com.alvetro.niuwa.module.course.main.CoursePeekerActivity;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.LooperMode;

import java.util.Calendar;

import static com.alvetro.niuwa.module.NewRoadMap.RoadmapScreens.finishTasks;
import static com.alvetro.niuwa.module.NewRoadMap.RoadmapScreens.nextStarted;
import static com.alvetro.niuwa.module.NewRoadMap.RoadmapScreens.start;
import static com.alvetro.niuwa.module.NewRoadMap.RoadmapScreens.waitFor;
import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
@LooperMode(LooperMode.Mode.PAUSED)
public class ProgressActivityTest {

    @BeforeClass
    public static void startServer() throws Exception {
        AppTestSupport.startServer();
    }

    @After
    public void signOut() {
        AppTestSupport.signOut();
    }

    /** The calendar cell of a day of the month shown (its grid on screen), laid out by the calendar's own adapter. */
    private static View cell(ProgressActivity activity, int day) {
        // The flipper's first child is taken as the grid on screen and must be visible.
        GridView grid = (GridView) ((ViewFlipper) activity.findViewById(R.id.flipper)).getChildAt(0);
        assertEquals(View.VISIBLE, grid.getVisibility());
        for (int i = 0; i < grid.getAdapter().getCount(); i++) {
            // Cells are built fresh from the adapter with no recycled view, so a day can be found
            // without the grid having been laid out.
            View cell = grid.getAdapter().getView(i, null, grid);
            // Blank cells carry other tags, so only a cell tagged with the day's number as a
            // string matches.
            if (String.valueOf(day).equals(cell.getTag(R.id.tag_date))) {
                // Clicking the cell selects that day as a side effect; the position is also passed
                // as the id.
                grid.performItemClick(cell, i, i);
                return cell;
            }
        }
        // Reached when no cell carries that day.
        return null;
    }

    @Test
    public void theMonthShowsTheDaysLessonsAndOpensOne() throws Exception {
        AppTestSupport.signInGuestWithBaby("Mia", System.currentTimeMillis() - 4L * 365 * 86400000L);
        finishTasks("l1", 90, "l1s1", "l1s2", "l1s3");
        // As the report's study record opens it.
        final ProgressActivity activity = start(ProgressActivity.class, new Intent());
        Calendar today = Calendar.getInstance();
        // Calendar.MONTH counts from 0, so one is added; the header text ends with a tab.
        assertEquals(today.get(Calendar.YEAR) + "年" + (today.get(Calendar.MONTH) + 1) + "月\t",
                ((TextView) activity.findViewById(R.id.currentMonth)).getText().toString());
        final ListView records = (ListView) activity.findViewById(R.id.daily_proress_listview);
        // Three records are expected, as many as the subtasks passed to finishTasks; this waits
        // only on the adapter count.
        waitFor(() -> records.getAdapter().getCount() == 3);
        assertEquals(View.VISIBLE, cell(activity, today.get(Calendar.DAY_OF_MONTH)).findViewById(R.id.course_dot).getVisibility());

        // Child views exist only after layout, so the rows are waited for separately before row 0
        // is read.
        waitFor(() -> records.getChildCount() == 3);
        assertEquals("Hello Song", ((TextView) records.getChildAt(0).findViewById(R.id.content)).getText().toString());
        // Tapping row 0 opens the peeker with l1 as KEY_COURSE_ID.
        records.performItemClick(records.getChildAt(0), 0, 0);
        Intent peek = nextStarted();
        assertEquals(CoursePeekerActivity.class.getName(), peek.getComponent().getClassName());
        assertEquals("l1", peek.getStringExtra("KEY_COURSE_ID"));

        activity.findViewById(R.id.prevMonth).performClick();
        // The expected calendar moves back with the screen, and Calendar rolls the year back when
        // the month goes below January.
        today.add(Calendar.MONTH, -1);
        assertEquals(today.get(Calendar.YEAR) + "年" + (today.get(Calendar.MONTH) + 1) + "月\t",
                ((TextView) activity.findViewById(R.id.currentMonth)).getText().toString());
        // An empty day of a past month says so once that month's record has come.
        final TextView empty = (TextView) activity.findViewById(R.id.empty_tips);
        // Day 1 is reselected on every poll until the empty tip's parent becomes visible.
        waitFor(() -> {
            cell(activity, 1);
            return ((View) empty.getParent()).getVisibility() == View.VISIBLE;
        });
        assertEquals(activity.getString(R.string.empty_tips_past), empty.getText().toString());
        // The record list must be empty for that day.
        assertEquals(0, records.getAdapter().getCount());
    }
}
