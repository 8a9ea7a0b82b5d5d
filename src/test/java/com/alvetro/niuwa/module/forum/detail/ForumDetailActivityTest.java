package com.alvetro.niuwa.module.forum.detail;

import android.content.Intent;
import android.os.Looper;
import android.widget.ListView;
import android.widget.TextView;

import com.alvetro.niuwa.R;
import com.alvetro.niuwa.AppTestSupport;
import com.alvetro.niuwa.module.ShopTestSupport;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ForumDetailActivityTest {

    @BeforeClass
    public static void startServer() throws Exception {
        AppTestSupport.startServer();
    }

    @Test
    public void aPostOpensWithItsThreadAndTheSortMenuSwitchesToTheOwnersFloors() throws Exception {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ForumDetailActivity.class).putExtra("rid", "p2");
        final ForumDetailActivity activity = Robolectric.buildActivity(ForumDetailActivity.class, intent).setup().get();
        final ListView list = (ListView) activity.findViewById(android.R.id.list);
        ShopTestSupport.await(() -> list.getChildCount() > 0);
        assertEquals("每天读一本绘本", ((TextView) list.getChildAt(0).findViewById(R.id.container_root_title)).getText().toString());

        TextView title = (TextView) activity.findViewById(R.id.title_name_tv);
        title.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        ForumSortingDlg sorting = ForumSortingDlg.findOrCreateFragment(activity.getSupportFragmentManager());
        assertTrue(sorting.isAdded());
        sorting.getDialog().findViewById(R.id.sort_type_root_only_tv).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("只看楼主", title.getText().toString());
        assertNull(activity.getSupportFragmentManager().findFragmentByTag(ForumSortingDlg.class.getCanonicalName()));
        ShopTestSupport.await(() -> list.getChildCount() > 0);
    }
}
