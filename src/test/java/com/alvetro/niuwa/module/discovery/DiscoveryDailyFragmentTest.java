/*
 * Checks, under Robolectric, that the discovery screen's first child tab fills its list from the
 * test server, which is started once for the class. The test adds the discovery fragment to a bare
 * activity and then polls. Each round sleeps in real time so server replies can arrive, advances
 * the main looper, and looks up the child fragment tagged "0". The loop stops once that fragment
 * has a view and its list adapter holds more than one row.
 */
package com.alvetro.niuwa.module.discovery;

import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.ListView;

import com.alvetro.niuwa.AppTestSupport;
import com.alvetro.niuwa.R;
import com.alvetro.niuwa.common.widget.pulltorefresh.PullToRefreshListView;
import com.alvetro.niuwa.module.discovery.fragment.DiscoveryDailyFragment;
import com.alvetro.niuwa.module.discovery.fragment.DiscoveryFragment;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class DiscoveryDailyFragmentTest {

    @BeforeClass
    public static void server() throws Exception {
        AppTestSupport.startServer();
    }

    @Test
    public void dailyTabListsTheServersHotSubjects() throws Exception {
        // setup() takes the bare activity through create, start and resume, so a fragment
        // transaction can be committed at once on the next line.
        FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        activity.getSupportFragmentManager().beginTransaction()
                .add(android.R.id.content, new DiscoveryFragment(), "discovery").commitNow();
        ListView list = null;
        View page = null;
        // The loop runs at most 50 rounds of 100 ms, about five seconds. A list holding a single
        // row does not end the wait; only a count above 1 does.
        for (int i = 0; i < 50 && (list == null || list.getAdapter() == null || list.getAdapter().getCount() <= 1); i++) {
            Thread.sleep(100);
            shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(100));
            Fragment discovery = activity.getSupportFragmentManager().findFragmentByTag("discovery");
            // The daily tab lives in the discovery fragment's child manager. It is looked up again
            // each round because it may not be attached yet.
            Fragment daily = discovery.getChildFragmentManager().findFragmentByTag("0");
            if (daily instanceof DiscoveryDailyFragment && daily.getView() != null) {
                page = daily.getView();
                list = (ListView) ((PullToRefreshListView) page.findViewById(R.id.daily_list)).getRefreshableView();
            }
        }
        // If the loop ran out before the list was ever found, list is still null and this line
        // throws instead of failing an assertion.
        assertTrue(list.getAdapter().getCount() > 1);
        // No error view under what loaded.
        assertFalse(page.findViewById(R.id.refresh_button).isShown());
    }
}
