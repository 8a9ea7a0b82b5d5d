/*
 * Tests InternalWebActivity loaded with the server's shop page, feeding it the broadcasts a page
 * sends through fromPage. One test runs a purchase whose payment screen answers as cancelled.
 * Others cover sharing straight to one app, offering several channels, opening the browser,
 * toggling the share button, and going back with no history. The user is signed out after each
 * test.
 */
package com.alvetro.niuwa.module.webview;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.alvetro.niuwa.R;
import com.alvetro.niuwa.AppTestSupport;
import com.alvetro.niuwa.module.ShopTestSupport;
import com.alvetro.niuwa.module.share.ShareDialogFragment;
import com.alvetro.niuwa.module.webview.base.CrossBaseActivity;
import com.pingplusplus.android.PaymentActivity;
import com.pingplusplus.android.Pingpp;

import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class InternalWebActivityTest {

    /**
     * Runs once before any test; setUp calls startServer() again to read its url().
     */
    @BeforeClass
    public static void startServer() throws Exception {
        AppTestSupport.startServer();
    }

    private InternalWebActivity mActivity;

    @Before
    public void setUp() throws Exception {
        // Every test opens /shop.html from that server through KEY_URL.
        String server = AppTestSupport.startServer().url();
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), InternalWebActivity.class)
                .putExtra(InternalWebActivity.KEY_URL, server + "/shop.html");
        mActivity = Robolectric.buildActivity(InternalWebActivity.class, intent).setup().get();
    }

    @After
    public void tearDown() {
        AppTestSupport.signOut();
    }

    /**
     * Broadcasts the action with the JSON under an extra of the same name, then idles so the
     * activity's receiver handles it before the test inspects anything; json may be null, as the
     * go-back test sends.
     */
    private static void fromPage(String action, String json) {
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent(action).putExtra(action, json));
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void aPurchaseFromThePageIsChargedAndTheUnpaidAnswerLeavesItUnpaid() throws Exception {
        AppTestSupport.signInGuestWithBaby("Lily", 1500000000000L);
        // A purchase of item it1 at price 199; the pay dialog is expected to show that same price.
        fromPage(CrossBaseActivity.ACTION_START_PURCHASE, "{\"merchantID\":\"it1\",\"price\":\"199\"}");
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertEquals("199", ((TextView) dialog.findViewById(R.id.pay_money)).getText().toString());

        // Choosing this payment option should start the payment activity for a result with
        // Pingpp.REQUEST_CODE_PAYMENT and leave the option unclickable while the payment is
        // pending.
        dialog.findViewById(R.id.zhifubao_container).performClick();
        final ShadowActivity page = shadowOf(mActivity);
        // A one-element array lets the lambda store the result it found, since lambdas capture
        // only effectively final locals.
        final ShadowActivity.IntentForResult[] started = new ShadowActivity.IntentForResult[1];
        ShopTestSupport.await(() -> (started[0] = page.getNextStartedActivityForResult()) != null);
        assertEquals(Pingpp.REQUEST_CODE_PAYMENT, started[0].requestCode);
        assertFalse(dialog.findViewById(R.id.zhifubao_container).isClickable());

        // The payment page answers for the billing service: cancelled, nothing paid.
        Activity pay = Robolectric.buildActivity(PaymentActivity.class, started[0].intent).create().get();
        // The payment activity is only created, and its result is already cancel; that code and
        // intent are then passed back to the web activity as its activity result.
        assertEquals("cancel", shadowOf(pay).getResultIntent().getStringExtra("pay_result"));
        page.receiveResult(started[0].intent, shadowOf(pay).getResultCode(), shadowOf(pay).getResultIntent());

        // A cancelled payment should close the dialog and make the option clickable again.
        assertFalse(dialog.isShowing());
        assertTrue(dialog.findViewById(R.id.zhifubao_container).isClickable());
        final String[] message = new String[1];
        // await skips earlier messages until one starts with the not-paid prefix.
        ShopTestSupport.await(() -> (message[0] = ShopTestSupport.nextMessage()) != null
                && message[0].startsWith("没有完成支付"));
    }

    @Test
    public void thePageSharesToOneAppDirectlyOrOffersSeveral() {
        // With a single app channel the activity shares straight to that app; it is not installed
        // here, so a failure message shows and no fragment is added.
        fromPage(CrossBaseActivity.ACTION_UPDATE_SHARE_OBJ_AND_SHARE,
                "{\"title\":\"t\",\"content\":\"c\",\"linkurl\":\"http://127.0.0.1/x\",\"channels\":[\"QQ\"]}");
        assertEquals("分享失败，请先安装QQ客户端", ShopTestSupport.nextMessage());
        assertTrue(mActivity.getSupportFragmentManager().getFragments().isEmpty());

        // With two channels a ShareDialogFragment is shown so the user can choose.
        fromPage(CrossBaseActivity.ACTION_UPDATE_SHARE_OBJ_AND_SHARE,
                "{\"title\":\"t\",\"content\":\"c\",\"linkurl\":\"http://127.0.0.1/x\",\"channels\":[\"Circle\",\"Friend\"]}");
        assertTrue(mActivity.getSupportFragmentManager().getFragments().get(0) instanceof ShareDialogFragment);
        // The share button reuses the page's last share, with its channels.
        ((ShareDialogFragment) mActivity.getSupportFragmentManager().getFragments().get(0)).dismissAllowingStateLoss();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(mActivity.getSupportFragmentManager().getFragments().isEmpty());
        // The top-right button reopens the dialog from the last share object the page sent.
        mActivity.findViewById(R.id.action_share).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(mActivity.getSupportFragmentManager().getFragments().get(0) instanceof ShareDialogFragment);

        // "true" from the page hides the share button, anything else shows it.
        mActivity.showRightTopBtn("false");
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(View.VISIBLE, mActivity.findViewById(R.id.action_share).getVisibility());
        mActivity.showRightTopBtn("true");
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(View.GONE, mActivity.findViewById(R.id.action_share).getVisibility());
    }

    @Test
    public void aPageAllowingOnlyTheBrowserOpensItAndOnlyWeiboAsksForWeibo() {
        // A browser-only channel list opens the link with ACTION_VIEW instead of sharing.
        fromPage(CrossBaseActivity.ACTION_UPDATE_SHARE_OBJ_AND_SHARE,
                "{\"title\":\"t\",\"content\":\"c\",\"linkurl\":\"http://127.0.0.1/x\",\"channels\":[\"Browser\"]}");
        Intent browser = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, browser.getAction());
        assertEquals("http://127.0.0.1/x", browser.getDataString());

        // A single missing app again gives its install message, and no activity is started.
        fromPage(CrossBaseActivity.ACTION_UPDATE_SHARE_OBJ_AND_SHARE,
                "{\"title\":\"t\",\"content\":\"c\",\"linkurl\":\"http://127.0.0.1/x\",\"channels\":[\"Weibo\"]}");
        assertEquals("分享失败，请先安装新浪微博客户端", ShopTestSupport.nextMessage());
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
    }

    @Test
    public void thePageGoingBackWithoutHistoryLeavesIt() {
        // A go-back request on a page with no history should finish the activity.
        fromPage(CrossBaseActivity.ACTION_GOBACK, null);
        assertTrue(mActivity.isFinishing());
    }
}
