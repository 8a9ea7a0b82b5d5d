/*
 * Drives MainActivity under Robolectric against the local test server, which starts once for the
 * class, with each test signing in its own user and the @After hook signing out. The first test
 * checks that a guest with no phone number is sent to a phone screen before any tabs exist, and
 * sees the tabs and lesson pictures once that screen returns RESULT_OK. The second stores two
 * offline listens in BulkProgressStore and expects them on the server after a Wi-Fi connectivity
 * broadcast.
 */
package com.alvetro.niuwa.module.mainentrance;

import android.app.Activity;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.TabHost;

import com.alvetro.niuwa.AppTestSupport;
import com.alvetro.niuwa.R;
import com.alvetro.niuwa.logic.bulk.BulkProgressStore;
import com.alvetro.niuwa.logic.network.ApiClient;
import com.alvetro.niuwa.logic.network.json.UserInfoTemplate;
import com.alvetro.niuwa.module.ShopTestSupport;
import com.alvetro.niuwa.module.babyintiation.BabyInitiationMainFragment;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowNetworkInfo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    @BeforeClass
    public static void server() throws Exception {
        AppTestSupport.startServer();
    }

    /**
     * Each test signs in a different kind of user, so signing out after every test keeps one
     * test's session from carrying into the next.
     */
    @After
    public void signOut() {
        AppTestSupport.signOut();
    }

    @Test
    public void aGuestWithoutPhoneRegistersFirstThenSeesTheTabs() throws Exception {
        // The baby's birth is about two years back: 2 * 365 * 24 * 3600 * 1000 = 63,072,000,000
        // ms, and the 2L keeps the product in long arithmetic, well past the int range.
        AppTestSupport.signInGuestWithBaby("Tom", System.currentTimeMillis() - 2L * 365 * 24 * 3600 * 1000);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Runs the main-thread work posted during setup before the started activities are
        // inspected.
        shadowOf(Looper.getMainLooper()).idle();

        // The guest has no phone number, so the first thing expected is a for-result start with
        // the phone request code, and no tab host is built yet.
        ShadowActivity.IntentForResult phone = shadowOf(main).getNextStartedActivityForResult();
        assertEquals(MainActivity.REQUEST_CODE_FULLFILL_PHONE, phone.requestCode);
        assertNull(main.findViewById(android.R.id.tabhost));

        // Answering that request with RESULT_OK is what lets the activity build its tabs; the idle
        // runs the work the result posts.
        shadowOf(main).receiveResult(phone.intent, Activity.RESULT_OK, new Intent());
        shadowOf(Looper.getMainLooper()).idle();

        TabHost tabs = (TabHost) main.findViewById(android.R.id.tabhost);
        // Three tabs, tab 0 selected, and the fragment tagged "0" is the baby initiation home.
        assertEquals(3, tabs.getTabWidget().getTabCount());
        assertEquals(0, tabs.getCurrentTab());
        assertTrue(main.getSupportFragmentManager().findFragmentByTag("0") instanceof BabyInitiationMainFragment);

        // The lessons home shows the pictures of its three course cards.
        final View home = main.getSupportFragmentManager().findFragmentByTag("0").getView();
        // The icons load asynchronously, so await polls until all three card images have a
        // drawable.
        ShopTestSupport.await(() -> ((ImageView) home.findViewById(R.id.mc_icon)).getDrawable() != null
                && ((ImageView) home.findViewById(R.id.ph_icon)).getDrawable() != null
                && ((ImageView) home.findViewById(R.id.large_container_icon)).getDrawable() != null);
    }

    @Test
    public void listensKeptOfflineAreAllReportedWhenTheNetworkComesBack() throws Exception {
        // Signed in with a mobile number so no phone screen comes up; the baby is about three
        // years old (3 * 365 * 24 * 3600 * 1000 = 94,608,000,000 ms).
        final UserInfoTemplate.BabyInfoData baby = AppTestSupport.signInWithMobileAndBaby("Ann",
                System.currentTimeMillis() - 3L * 365 * 24 * 3600 * 1000);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        // One timestamp serves both the stored listens and the fetch window, so a range of now -
        // 1000 to now + 1000 ms covers both entries.
        final long now = System.currentTimeMillis();
        // The finally clears the shared store so entries left behind by a failed assertion cannot
        // reach other tests.
        try {
            // Two songs listened to offline, as AudioListenTimer keeps them.
            BulkProgressStore.getInstance().addProgressPart(baby._id, "audios", "song-1", 60, "" + now);
            BulkProgressStore.getInstance().addProgressPart(baby._id, "audios", "song-2", 30, "" + now);

            // A connected Wi-Fi NetworkInfo in the broadcast extra is the trigger for the upload
            // of the kept progress.
            NetworkInfo wifi = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                    ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED);
            main.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION)
                    .putExtra(ConnectivityManager.EXTRA_NETWORK_INFO, wifi));

            // Polls the server until the first month's detail for this baby holds exactly two
            // entries, one per song.
            ShopTestSupport.await(() -> ApiClient.getInstance().apiService()
                    .fetchMonthlyProgress(baby._id, 0, now - 1000, now + 1000).toBlocking().first()
                    .data.month.get(0).detail.size() == 2);
        } finally {
            BulkProgressStore.getInstance().clear();
        }
    }
}
