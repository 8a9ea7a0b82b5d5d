/*
 * Checks that RegisterAdapter, given three check-in records behind a header view in a six-column
 * grid, numbers each day by its adapter position and shows or hides the day, star and gift views
 * by the record's status and gift. The static record helper builds the records. The test then
 * measures and lays out the RecyclerView at a fixed size and idles the main looper, so the grid
 * has bound its children before they are looked up by position.
 */
package com.alvetro.niuwa.module.registercard;

import android.app.Activity;
import android.os.Looper;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.alvetro.niuwa.R;
import com.alvetro.niuwa.logic.network.json.ClockingRecordTemplete;
import com.alvetro.niuwa.module.NewRoadMap.MultipleItem;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class RegisterAdapterTest {

    /**
     * Builds a record with the given status. A Gift with the given title is attached only when
     * giftTitle is non-null, so passing null leaves record.gift unset.
     */
    private static ClockingRecordTemplete.Record record(String status, String giftTitle) {
        ClockingRecordTemplete.Record record = new ClockingRecordTemplete.Record();
        record.status = status;
        if (giftTitle != null) {
            record.gift = new ClockingRecordTemplete.Gift();
            record.gift.ttl = giftTitle;
        }
        return record;
    }

    @Test
    public void checkInGridNumbersTheDaysAfterTheHeaderAndShowsGiftsAndStars() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        List<MultipleItem<ClockingRecordTemplete.Record>> items = new ArrayList<>();
        items.add(new MultipleItem<>(0, record("done", null)));
        items.add(new MultipleItem<>(0, record("unavailable", "gift")));
        items.add(new MultipleItem<>(0, record("undone", null)));
        RegisterAdapter adapter = new RegisterAdapter(items, activity);
        RecyclerView recyclerView = new RecyclerView(activity);
        recyclerView.setLayoutManager(new GridLayoutManager(activity, 6));
        // The header is added before setAdapter, so position 0 is the header and the three records
        // sit at positions 1 to 3. The day labels asserted below ("1天" at 1, "3天" at 3) follow
        // those positions.
        adapter.addHeaderView(new View(activity));
        recyclerView.setAdapter(adapter);
        activity.setContentView(recyclerView);
        // Without an explicit measure and layout at 1080x1920 the RecyclerView has no size, and
        // findViewByPosition would find no children.
        recyclerView.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        recyclerView.layout(0, 0, 1080, 1920);
        // Runs the main-looper work still pending, so the layout pass has bound every visible
        // item.
        shadowOf(Looper.getMainLooper()).idle();

        View done = recyclerView.getLayoutManager().findViewByPosition(1);
        assertEquals("1天", ((TextView) done.findViewById(R.id.day)).getText().toString());
        assertEquals(View.VISIBLE, done.findViewById(R.id.star_done).getVisibility());

        // Position 2 holds the only record with a gift: its day label is gone and the gift icon
        // shows in its place.
        View gift = recyclerView.getLayoutManager().findViewByPosition(2);
        assertEquals(View.GONE, gift.findViewById(R.id.day).getVisibility());
        assertEquals(View.VISIBLE, gift.findViewById(R.id.gift_icon).getVisibility());

        // Position 3 has status "undone": it still gets its numbered label, but the star stays
        // hidden.
        View undone = recyclerView.getLayoutManager().findViewByPosition(3);
        assertEquals("3天", ((TextView) undone.findViewById(R.id.day)).getText().toString());
        assertEquals(View.GONE, undone.findViewById(R.id.star_done).getVisibility());
    }
}
