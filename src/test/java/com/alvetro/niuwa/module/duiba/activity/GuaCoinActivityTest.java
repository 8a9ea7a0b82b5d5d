/*
 * Opens the coin page for a signed-in guest and checks three things. Its web view loads the
 * lottery address from the test server. The bundled error page's refresh link loads that address
 * again. Back finishes the activity with a slide animation. tearDown signs out, so the session
 * does not carry into other tests.
 */
package com.alvetro.niuwa.module.duiba.activity;

import android.webkit.WebView;

import com.alvetro.niuwa.R;
import com.alvetro.niuwa.AppTestSupport;
import com.alvetro.niuwa.module.ShopTestSupport;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class GuaCoinActivityTest {

    @BeforeClass
    public static void startServer() throws Exception {
        AppTestSupport.startServer();
    }

    @After
    public void tearDown() {
        AppTestSupport.signOut();
    }

    @Test
    public void theCoinPageLoadsTheAddressTheServerGivesAndItsRetryAsksAgain() throws Exception {
        // startServer is called here only to read the server's base address, which every loaded
        // URL checked below must start with.
        final String server = AppTestSupport.startServer().url();
        AppTestSupport.signInGuestWithBaby("Lily", 1500000000000L);
        GuaCoinActivity activity = Robolectric.buildActivity(GuaCoinActivity.class,
                GuaCoinActivity.makeIntent(RuntimeEnvironment.getApplication())).setup().get();
        final WebView web = (WebView) activity.findViewById(R.id.credit_web_view);
        // The check matches a prefix, so any query string the activity adds to the address still
        // passes.
        ShopTestSupport.await(() -> shadowOf(web).getLastLoadedUrl().startsWith(server + "/lottery.html"));

        // The bundled error page's retry link fetches the address again.
        web.loadUrl("about:blank");
        // Loading about:blank first replaces the last loaded URL, so the wait that follows only
        // succeeds on a load the refresh link itself starts. True means the client handled the
        // link instead of letting the web view open it.
        assertTrue(shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "file:///android_asset/refresh"));
        ShopTestSupport.await(() -> shadowOf(web).getLastLoadedUrl().startsWith(server + "/lottery.html"));

        activity.onBackPressed();
        assertTrue(activity.isFinishing());
        // After back, the enter animation pending for the screen underneath must be the left
        // slide-in.
        assertEquals(R.anim.left_slide_in, shadowOf(activity).getPendingTransitionEnterAnimationResourceId());
    }
}
