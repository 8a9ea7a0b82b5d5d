/*
 * Checks that RecommendCourseAdapter lays courses out two per row. Three courses give two rows,
 * with the last row's second cell hidden. A cell tap reports the course's flat position to the
 * grid click listener.
 */
package com.alvetro.niuwa.module.qualitycourse.adapter;

import android.app.Activity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.alvetro.niuwa.R;
import com.alvetro.niuwa.logic.network.json.RecommendCourseTemplete;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
public class RecommendCourseAdapterTest {

    @Test
    public void coursesFillTwoColumnRowsAndTapsReportTheCourse() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        RecommendCourseAdapter adapter = new RecommendCourseAdapter(activity);
        RecommendCourseTemplete template = new RecommendCourseTemplete();
        // Each course gets the same text for ttl and cttl; the view checked is the English title.
        template.data = new ArrayList<>();
        for (String title : new String[]{"Hello!", "Cat", "Dog"}) {
            RecommendCourseTemplete.Course course = new RecommendCourseTemplete.Course();
            course.ttl = title;
            course.cttl = title;
            template.data.add(course);
        }
        adapter.updateData(template);
        final List<Integer> clicked = new ArrayList<>();
        // Clicks are recorded in order, so each tap's reported position can be matched to it.
        adapter.setOnGridClickListener(new GridViewWithHeaderBaseAdapter.GridItemClickListener() {
            @Override
            public void onGridItemClicked(View v, int position, long itemId) {
                clicked.add(position);
            }
        });

        // Three courses in rows of two need ceil(3 / 2) = 2 rows.
        assertEquals(2, adapter.getCount());
        ListView list = new ListView(activity);
        LinearLayout lastRow = (LinearLayout) adapter.getView(1, null, list);
        assertEquals(View.VISIBLE, lastRow.getChildAt(0).getVisibility());
        // Row 1 holds only Dog, so its second cell is INVISIBLE rather than GONE and still takes
        // up its column's space.
        assertEquals(View.INVISIBLE, lastRow.getChildAt(1).getVisibility());
        assertEquals("Dog", ((TextView) lastRow.getChildAt(0).findViewById(R.id.eng_txt)).getText().toString());

        LinearLayout firstRow = (LinearLayout) adapter.getView(0, null, list);
        assertEquals("Hello! ", ((TextView) firstRow.getChildAt(0).findViewById(R.id.eng_txt)).getText().toString());
        // Row 0 column 1 is position 0 × 2 + 1 = 1; row 1 column 0 is 1 × 2 + 0 = 2.
        firstRow.getChildAt(1).performClick();
        lastRow.getChildAt(0).performClick();
        assertEquals(1, (int) clicked.get(0));
        assertEquals(2, (int) clicked.get(1));
    }
}
