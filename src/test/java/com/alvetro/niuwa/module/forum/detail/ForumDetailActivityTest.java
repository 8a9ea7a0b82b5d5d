package com.alvetro.niuwa.module.forum.detail;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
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
import static org.junit.Assert.assertNotNull;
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
        // The pull-to-refresh list's first row is its (empty) header.
        ShopTestSupport.await(() -> list.getChildCount() > 1);
        View root = list.getChildAt(1);
        assertEquals("每天读一本绘本", ((TextView) root.findViewById(R.id.container_root_title)).getText().toString());
        ViewGroup body = (ViewGroup) ((ViewGroup) root.findViewById(R.id.content)).getChildAt(0);
        TextView text = (TextView) ((ViewGroup) body.getChildAt(0)).getChildAt(0);
        assertEquals("Reading every night helps a lot.", text.getText().toString());
        assertTrue(text.getTextSize() > 0);
        assertNotNull(body.findViewById(R.id.forum_share));

        TextView title = (TextView) activity.findViewById(R.id.title_name_tv);
        title.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        ForumSortingDlg sorting = ForumSortingDlg.findOrCreateFragment(activity.getSupportFragmentManager());
        assertTrue(sorting.isAdded());
        sorting.getDialog().findViewById(R.id.sort_type_root_only_tv).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("只看楼主", title.getText().toString());
        assertNull(activity.getSupportFragmentManager().findFragmentByTag(ForumSortingDlg.class.getCanonicalName()));
        ShopTestSupport.await(() -> list.getChildCount() > 1);
    }
}
