/*
 * Checks the one-on-one course purchase page as the sprout road map opens it. It loads the
 * purchase URL tagged with Roadmap and the chosen baby id, stays open and starts nothing while
 * unpaid, and only a purchase-completed broadcast leads to the success screen. That screen keeps
 * the landscape orientation the page asked for and finishes on its done button. The local test
 * server is started once for the class and the sign-in is undone after each test.
 */
package com.alvetro.niuwa.module.NewRoadMap;

import android.content.Intent;
import android.content.pm.ActivityInfo;

import com.alvetro.niuwa.AppTestSupport;
import com.alvetro.niuwa.R;
import com.alvetro.niuwa.logic.login.UserInfoManager;
import com.alvetro.niuwa.receivers.CompletePurchasedReceiver;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.LooperMode;

import static com.alvetro.niuwa.module.NewRoadMap.RoadmapScreens.idle;
import static com.alvetro.niuwa.module.NewRoadMap.RoadmapScreens.nextStarted;
import static com.alvetro.niuwa.module.NewRoadMap.RoadmapScreens.start;
import static com.alvetro.niuwa.module.NewRoadMap.RoadmapScreens.webView;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@LooperMode(LooperMode.Mode.PAUSED)
public class OneVOnePurchaseActivityTest {

    @BeforeClass
    public static void startServer() throws Exception {
        AppTestSupport.startServer();
    }

    @After
    public void signOut() {
        AppTestSupport.signOut();
    }

    @Test
    public void theRoadmapsPurchasePageStaysOpenUnpaidAndOnlyAPaidResultShowsTheSuccessPage() throws Exception {
        AppTestSupport.signInGuestWithBaby("Mia", System.currentTimeMillis() - 4L * 365 * 86400000L);
        // As the sprout road map opens it, with no extras.
        OneVOnePayPageActivity page = start(OneVOnePayPageActivity.class, new Intent());
        // The loaded URL is read from the shadow of the WebView found in the page's view tree.
        String url = shadowOf(webView(page.getWindow().getDecorView())).getLastLoadedUrl();
        // The URL is passed as the assert message, so a failure shows what was actually loaded.
        assertTrue(url, url.startsWith(AppTestSupport.startServer().url() + "/onlinecourse-purchase.html?source=Roadmap&bid="
                + UserInfoManager.getInstance().getChosenBabyId()));
        // Two seconds of simulated time with no broadcast must leave the page open with no
        // activity started.
        idle(2000);
        assertNull(nextStarted());
        assertFalse(page.isFinishing());

        // Landscape is requested before the broadcast. The success screen's requested orientation
        // below shows that this value is handed on.
        page.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        // The broadcast carries no SKU or order extras, and that is still enough to reach the
        // success screen.
        page.sendBroadcast(new Intent(CompletePurchasedReceiver.ACTION_PURCHASE_COMPLETED));
        idle(100);
        Intent success = nextStarted();
        assertEquals(OneVOneCoursePurchaseSuccessActivity.class.getName(), success.getComponent().getClassName());
        OneVOneCoursePurchaseSuccessActivity done = start(OneVOneCoursePurchaseSuccessActivity.class, success);
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, done.getRequestedOrientation());
        done.findViewById(R.id.purchase_success_done).performClick();
        // The done button finishes the success screen.
        assertTrue(done.isFinishing());
    }
}
