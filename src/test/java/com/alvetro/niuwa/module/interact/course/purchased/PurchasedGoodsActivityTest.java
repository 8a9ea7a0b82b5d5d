/*
 * Opens the purchased goods activity under Robolectric with an intent that asks for tab index 1.
 * It then checks, through the activity's NoPreloadViewPager, that the pager holds three pages,
 * shows the second one and gives it the expected course title. The shared test server is started
 * once for the class, before any activity is built.
 */
package com.alvetro.niuwa.module.interact.course.purchased;

import android.content.Intent;

import com.alvetro.niuwa.AppTestSupport;
import com.alvetro.niuwa.R;
import com.alvetro.niuwa.common.widget.NoPreloadViewPager;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;

/**
 * The purchased goods screen opens on the tab that its link names.
 */
@RunWith(RobolectricTestRunner.class)
public class PurchasedGoodsActivityTest {

    @BeforeClass
    public static void startServer() throws Exception {
        AppTestSupport.startServer();
    }

    @Test
    public void theLinkedTabIsShown() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), PurchasedGoodsActivity.class);
        // Index 1 is the second of the three pages the pager is expected to hold.
        intent.putExtra("purchased_goods_index", 1);
        // setup() runs the activity through create, start and resume, so the pager already has its
        // adapter and current item when it is looked up.
        PurchasedGoodsActivity activity = Robolectric.buildActivity(PurchasedGoodsActivity.class, intent).setup().get();
        NoPreloadViewPager pager = (NoPreloadViewPager) activity.findViewById(R.id.viewpager);

        assertEquals(3, pager.getAdapter().getCount());
        assertEquals(1, pager.getCurrentItem());
        assertEquals("绘本课程", pager.getAdapter().getPageTitle(1).toString());
    }
}
