/*
 * Opens the hot subject screen for channel "h1" and checks three things. The title extra shows as
 * the subject description. Posts fill the list with no error view showing. The back icon finishes
 * the activity. The list is polled for at most 30 rounds of 100 ms real sleep plus 100 ms of
 * looper time, about three seconds.
 */
package com.alvetro.niuwa.module.hotsubject;

import android.content.Intent;
import android.os.Looper;
import android.widget.ListView;
import android.widget.TextView;

import com.alvetro.niuwa.AppTestSupport;
import com.alvetro.niuwa.R;
import com.alvetro.niuwa.common.widget.pulltorefresh.PullToRefreshListView;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class HotSubjectActivityTest {

    @BeforeClass
    public static void server() throws Exception {
        AppTestSupport.startServer();
    }

    @Test
    public void aSubjectLinkShowsItsPosts() throws Exception {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), HotSubjectActivity.class)
                .putExtra("channel", "h1").putExtra("title", "绘本共读");
        HotSubjectActivity activity = Robolectric.buildActivity(HotSubjectActivity.class, intent).setup().get();
        ListView list = (ListView) ((PullToRefreshListView) activity.findViewById(R.id.hot_subject_list)).getRefreshableView();
        // Unlike the discovery tab, the list exists once setup returns, so only its count is
        // polled. A single row is not taken as loaded.
        for (int i = 0; i < 30 && list.getAdapter().getCount() <= 1; i++) {
            Thread.sleep(100);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        }
        // The description must match the "title" extra exactly as it was passed in.
        assertEquals("绘本共读", ((TextView) activity.findViewById(R.id.subjectDesc)).getText().toString());
        assertTrue(list.getAdapter().getCount() > 1);
        // No error view under what loaded.
        assertFalse(activity.findViewById(R.id.refresh_button).isShown());
        // The back icon, not the system back button, is what is checked to finish the screen.
        activity.findViewById(R.id.back_icon).performClick();
        assertTrue(activity.isFinishing());
    }
}
