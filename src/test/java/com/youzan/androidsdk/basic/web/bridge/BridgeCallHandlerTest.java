/*
 * Tests the YouZan JS bridge. BridgeCallHandler turns page calls into events for its subscribers,
 * BridgeMessage parses raw JSON messages, and BridgeInjector decides when the bridge script is
 * loaded into a WebView. handleCall only reports whether a call was taken; the events are posted
 * to the main looper, so each test idles it before checking. The handler is tied to a WebView
 * inside a resumed activity, which lets a test finish that activity.
 */
package com.youzan.androidsdk.basic.web.bridge;

import android.app.Activity;
import android.content.Context;
import android.webkit.WebView;

import com.youzan.androidsdk.event.AbsAuthEvent;
import com.youzan.androidsdk.event.AbsShareEvent;
import com.youzan.androidsdk.model.goods.GoodsShareModel;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class BridgeCallHandlerTest {

    private Activity activity;
    private WebView webView;
    private BridgeCallHandler handler;
    private final List<Boolean> logins = new ArrayList<>();

    @Before
    public void setUp() {
        // setup runs the activity through create, start and resume, so it is not finishing until a
        // test calls finish.
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        webView = new WebView(activity);
        handler = new BridgeCallHandler(webView);
        handler.subscribe(new AbsAuthEvent() {
            @Override
            public void call(Context context, boolean needLogin) {
                logins.add(needLogin);
            }
        });
    }

    @Test
    public void pageCallReachesItsEventAsAGuestOnTheMainThread() {
        // The page's own data is replaced: the shop always asks for a login.
        assertTrue(handler.handleCall("getUserInfo", "{\"need_login\":false}"));
        // Nothing has arrived before idling. After idling, exactly one login request arrives, with
        // needLogin true.
        assertTrue(logins.isEmpty());
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertEquals(1, logins.size());
        assertTrue(logins.get(0));
    }

    @Test
    public void shareDataFromThePageReachesTheShareEvent() {
        final List<GoodsShareModel> shared = new ArrayList<>();
        handler.subscribe(new AbsShareEvent() {
            @Override
            public void call(Context context, GoodsShareModel data) {
                shared.add(data);
            }
        });
        // args holds the share data as a JSON string. The string type lets getData return it, and
        // the handler parses it into title and link.
        BridgeMessage msg = new BridgeMessage("{\"method\":\"returnShareData\",\"types\":[\"string\"],"
                + "\"args\":[\"{\\\"title\\\":\\\"Shop\\\",\\\"link\\\":\\\"https://shop/1\\\"}\"]}");
        assertTrue(msg.isValid());
        assertTrue(handler.handleCall(msg.getMethod(), msg.getData()));
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertEquals("Shop", shared.get(0).getTitle());
        assertEquals("https://shop/1", shared.get(0).getLink());
    }

    @Test
    public void unknownAndDeprecatedCallsAndFinishingPages() {
        BridgeCallHandler bare = new BridgeCallHandler(webView);
        // A handler with no subscribers still takes webReady, even with null data, and
        // returnShareData. An unknown method such as pay is refused.
        assertTrue(bare.handleCall("webReady", null));
        assertTrue(bare.handleCall("returnShareData", "{}"));
        assertFalse(bare.handleCall("pay", "{}"));

        // Once the WebView's activity is finishing, the call is refused and nothing is posted, as
        // the empty list after idling shows.
        activity.finish();
        assertFalse(handler.handleCall("getUserInfo", "{}"));
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertTrue(logins.isEmpty());
    }

    @Test
    public void messagesWithoutStringArgsStayValidWithoutData() {
        // With an object type, the message is still valid but has no data. A message without types
        // and args, or text that is not JSON, is invalid rather than throwing.
        BridgeMessage objectArgs = new BridgeMessage("{\"method\":\"m\",\"types\":[\"object\"],\"args\":[\"x\"]}");
        assertTrue(objectArgs.isValid());
        assertNull(objectArgs.getData());
        assertFalse(new BridgeMessage("{\"method\":\"m\"}").isValid());
        assertFalse(new BridgeMessage("not json").isValid());
    }

    @Test
    public void bridgeIsInjectedOnceIntoShopPagesOnly() {
        // The injector remembers the last injected URL, so it is cleared first to keep earlier
        // tests from blocking the injection.
        BridgeInjector.clearKeptUrl();
        BridgeInjector.inject(webView, "file:///android_asset/local_error.html", true);
        // A local asset page gets no script, and nothing is loaded at all.
        assertNull(Shadows.shadowOf(webView).getLastLoadedUrl());

        BridgeInjector.inject(webView, "https://shop.example/home", true);
        assertTrue(Shadows.shadowOf(webView).getLastLoadedUrl().contains("isReadyForYouZanJSBridge"));
        webView.loadUrl("about:blank");
        // The same shop URL again loads nothing, so about:blank stays the last loaded URL.
        BridgeInjector.inject(webView, "https://shop.example/home", true);
        assertEquals("about:blank", Shadows.shadowOf(webView).getLastLoadedUrl());
    }
}
