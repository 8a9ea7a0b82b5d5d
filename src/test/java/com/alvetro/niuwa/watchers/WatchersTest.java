/*
 * Checks that NetworkStateWatcher, HomeKeyWatcher and ScreenStateWatcher turn system broadcasts
 * into listener calls, and only while registered. Each listener appends a short tag to one shared
 * list, so a single string comparison checks both which callbacks ran and in what order.
 * Broadcasts reach the receivers only when the main looper is idled.
 */
package com.alvetro.niuwa.watchers;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class WatchersTest {

    @Test
    public void eachConnectivityChangeReachesTheListenerAsLostWifiOrMobile() {
        Application app = RuntimeEnvironment.getApplication();
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        final List<String> events = new ArrayList<>();
        NetworkStateWatcher watcher = new NetworkStateWatcher(app);
        watcher.setListener(new NetworkStateWatcher.NetworkStateListener() {
            @Override
            public void onConnectionLost() {
                events.add("lost");
            }

            @Override
            public void onWifiConnection() {
                events.add("wifi");
            }

            @Override
            public void onNoneWifiConnection() {
                events.add("mobile");
            }
        });
        // The watcher reacts only while registered, and the broadcast sent after unregister below
        // checks the other side of that.
        watcher.register();

        // The watcher goes by the active network it finds, not by the intent, so the network is
        // set before each broadcast. Wifi gives wifi, mobile gives mobile, and null gives lost.
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        // Idling after each broadcast delivers it before the network changes again. Idling once at
        // the end could let every receiver see the final null network.
        shadowOf(Looper.getMainLooper()).idle();
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_MOBILE, 0, true, NetworkInfo.State.CONNECTED));
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        shadowOf(Looper.getMainLooper()).idle();
        shadowOf(cm).setActiveNetworkInfo(null);
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        shadowOf(Looper.getMainLooper()).idle();

        // After unregister, the fourth broadcast, sent with no network, must add nothing, so the
        // list ends at three entries.
        watcher.unregister();
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals("[wifi, mobile, lost]", events.toString());
    }

    @Test
    public void homeAndRecentKeysAndScreenChangesReachTheirListeners() {
        Application app = RuntimeEnvironment.getApplication();
        final List<String> events = new ArrayList<>();
        HomeKeyWatcher home = new HomeKeyWatcher(app);
        home.setListener(new HomeKeyWatcher.HomeKeyListener() {
            @Override
            public void onHomePressed() {
                events.add("home");
            }

            @Override
            public void onHomeLongPressed() {
                events.add("recent");
            }
        });
        ScreenStateWatcher screen = new ScreenStateWatcher(app);
        screen.setListener(new ScreenStateWatcher.ScreenStateListener() {
            @Override
            public void onScreenOn() {
                events.add("on");
            }

            @Override
            public void onScreenOff() {
                events.add("off");
            }
        });
        home.register();
        screen.register();

        // Only the reasons homekey and recentapps map to callbacks. The expected list has no entry
        // for globalactions, which checks that it is ignored.
        for (String reason : new String[]{"homekey", "recentapps", "globalactions"}) {
            app.sendBroadcast(new Intent(Intent.ACTION_CLOSE_SYSTEM_DIALOGS).putExtra(HomeKeyWatcher.EXTRA_REASON, reason));
        }
        app.sendBroadcast(new Intent(Intent.ACTION_SCREEN_OFF));
        app.sendBroadcast(new Intent(Intent.ACTION_SCREEN_ON));
        // One idle runs all five broadcasts in the order sent, so home and recent come before off
        // and on.
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals("[home, recent, off, on]", events.toString());
    }
}
