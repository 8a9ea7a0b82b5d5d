/*
 * Unit-tests CalendarAdapter directly. It checks a month's grid: leading blank cells before day 1,
 * each cell's day tag, and padding to whole weeks. It also checks the month shown after an offset,
 * and the daily dots set through updateData.
 */
package com.alvetro.niuwa.module.progress.adapter;

import android.content.Context;
import android.view.View;
import android.widget.FrameLayout;

import com.alvetro.niuwa.R;
import com.alvetro.niuwa.logic.network.json.MonthlyProgressTemplate;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;

import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
public class CalendarAdapterTest {

    private final Context context = RuntimeEnvironment.getApplication();

    @Test
    public void monthGridStartsOnItsWeekdayAndTagsEachCellWithItsDay() {
        // 1 February 2024 is a Thursday: four blank cells, then 29 days, padded to whole weeks.
        CalendarAdapter adapter = new CalendarAdapter(context, context.getResources(), 0, 0, 2024, 2, 10);
        assertEquals(2024, adapter.getShowYear());
        assertEquals(2, adapter.getShowMonth());
        // Four blanks plus 29 days make 33 cells, rounded up to five weeks of seven: 35.
        assertEquals(35, adapter.getCount());
        FrameLayout parent = new FrameLayout(context);
        // Blank cells, both before and after the month, are tagged -1; index 3 is the last leading
        // blank and index 4 holds day 1.
        assertEquals("-1", adapter.getView(3, null, parent).getTag(R.id.tag_date));
        assertEquals("1", adapter.getView(4, null, parent).getTag(R.id.tag_date));
        // Day 29 sits at 4 + 28 = 32, and index 33 starts the trailing padding.
        assertEquals("29", adapter.getView(32, null, parent).getTag(R.id.tag_date));
        assertEquals("-1", adapter.getView(33, null, parent).getTag(R.id.tag_date));
    }

    @Test
    public void monthsAwayCrossTheYearAndDaysMarkTheTargetsReached() {
        // The third argument, -2, moves the shown month back two from month 1, which crosses into
        // month 11 of the previous year.
        CalendarAdapter adapter = new CalendarAdapter(context, context.getResources(), -2, 0, 2024, 1, 10);
        assertEquals(2023, adapter.getShowYear());
        assertEquals(11, adapter.getShowMonth());

        MonthlyProgressTemplate.DailyModel day = new MonthlyProgressTemplate.DailyModel();
        day.day = 1;
        day.audio = 600;
        day.video = 100;
        ArrayList<MonthlyProgressTemplate.DailyModel> month = new ArrayList<>();
        month.add(day);
        // With 600 as the last two arguments, the day's audio of 600 gets its dot and its video of
        // 100 does not.
        adapter.updateData(month, 0, 0, 600, 600);
        // 1 November 2023 is a Wednesday, three cells in.
        View cell = adapter.getView(3, null, new FrameLayout(context));
        assertEquals("1", cell.getTag(R.id.tag_date));
        assertEquals(View.VISIBLE, cell.findViewById(R.id.audio_dot).getVisibility());
        assertEquals(View.INVISIBLE, cell.findViewById(R.id.video_dot).getVisibility());
    }
}
