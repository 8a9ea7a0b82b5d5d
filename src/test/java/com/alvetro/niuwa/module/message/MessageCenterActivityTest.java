/*
 * Checks the message center for a freshly signed-in guest: the list fills from the stub server
 * with one welcome message marked unread, and tapping that message marks it read. The list is
 * polled because its data arrives off the main thread.
 */
package com.alvetro.niuwa.module.message;

import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.alvetro.niuwa.AppTestSupport;
import com.alvetro.niuwa.R;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class MessageCenterActivityTest {

    @BeforeClass
    public static void startServer() throws Exception {
        AppTestSupport.startServer();
    }

    @After
    public void signOut() {
        AppTestSupport.signOut();
    }

    @Test
    public void aNewAccountSeesItsWelcomeMessageAndReadingItClearsTheUnreadMark() throws Exception {
        AppTestSupport.signInGuestWithBaby("Kid", 1420070400000L);
        MessageCenterActivity activity = Robolectric.buildActivity(MessageCenterActivity.class).setup().get();
        ListView list = activity.findViewById(R.id.message_list).findViewById(android.R.id.list);
        // Polls until a row beyond the headers appears. Each round advances the main looper by 100
        // ms of fake time and sleeps 20 ms of real time for the network thread. It gives up after
        // 100 rounds, about two seconds of real time.
        for (int i = 0; i < 100 && list.getAdapter().getCount() == list.getHeaderViewsCount(); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(20);
        }
        // Runs whatever the last round posted, so the rows are laid out before they are read.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, list.getAdapter().getCount() - list.getHeaderViewsCount());

        int position = list.getHeaderViewsCount();
        // getChildAt takes an index among the visible children, so the adapter position is shifted
        // by the first visible position.
        View row = list.getChildAt(position - list.getFirstVisiblePosition());
        assertEquals("欢迎加入牛蛙", ((TextView) row.findViewById(R.id.title_tv)).getText().toString());
        assertEquals(View.VISIBLE, row.findViewById(R.id.indicator_unread).getVisibility());

        list.performItemClick(row, position, list.getAdapter().getItemId(position));
        // The same row view is checked again, so the unread mark must change on that view without
        // the list rebinding it.
        assertEquals(View.INVISIBLE, row.findViewById(R.id.indicator_unread).getVisibility());
    }
}
