/*
 * Checks how the shop browser screen loads a link passed to it with "-relay-". A %2F in the path
 * reaches the WebView as a slash. A query with percent-escapes and a '+' is loaded exactly as
 * given. Each test builds the screen, advances the main looper's clock, and reads the last URL
 * loaded into the WebView of the fragment found under FRAGMENT_TAG.
 */
package com.alvetro.niuwa.module.youzan;

import android.os.Looper;

import com.alvetro.niuwa.module.youzan.fragment.YzH5Fragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class YzH5ActivityTest {

    @Test
    public void relayedShopLinkOpensInTheShopBrowser() {
        YzH5Activity activity = Robolectric.buildActivity(YzH5Activity.class,
                YzH5Activity.makeIntent(RuntimeEnvironment.getApplication(), "-relay-", "https://shop.example/goods%2F1"))
                .setup().get();
        // Advances the main looper 600 ms, so work posted with a delay up to that time has run
        // before the WebView is read.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));

        YzH5Fragment fragment = (YzH5Fragment) activity.getSupportFragmentManager()
                .findFragmentByTag(YzH5Fragment.FRAGMENT_TAG);
        // "goods%2F1" in the path arrives as "goods/1".
        assertEquals("https://shop.example/goods/1", shadowOf(fragment.getWebView()).getLastLoadedUrl());
    }

    @Test
    public void relayedShopLinkKeepsItsQueryAsGiven() {
        // The query holds a fully escaped URL and a '+'. Decoding either one would change what the
        // payment page receives.
        String url = "https://shop.example/pay?back=https%3A%2F%2Fshop.example%2Fdone%3Fid%3D1&note=a+b";
        YzH5Activity activity = Robolectric.buildActivity(YzH5Activity.class,
                YzH5Activity.makeIntent(RuntimeEnvironment.getApplication(), "-relay-", url))
                .setup().get();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));

        YzH5Fragment fragment = (YzH5Fragment) activity.getSupportFragmentManager()
                .findFragmentByTag(YzH5Fragment.FRAGMENT_TAG);
        // The whole URL, query included, must reach the WebView unchanged.
        assertEquals(url, shadowOf(fragment.getWebView()).getLastLoadedUrl());
    }
}
