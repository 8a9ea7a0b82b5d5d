/*
 * Runs two app broadcast receivers through real broadcasts. An opened JPush notification leads to
 * the main screen, and only on MainActivity's own start to the deep-linked audio screen. A
 * registered CompletePurchasedReceiver turns completed-purchase broadcasts into callbacks
 * according to their extras. Started activities are read from the application shadow, and the main
 * looper is idled so that broadcasts and posted work are delivered.
 */
package com.alvetro.niuwa.receivers;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Looper;

import com.alvetro.niuwa.AppTestSupport;
import com.alvetro.niuwa.common.util.ActivityStack;
import com.alvetro.niuwa.logic.login.UserInfoManager;
import com.alvetro.niuwa.logic.network.json.SkuBridge;
import com.alvetro.niuwa.module.audio.activity.AudioActivity;
import com.alvetro.niuwa.module.mainentrance.MainActivity;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ReceiversTest {

    @BeforeClass
    public static void startServer() throws Exception {
        AppTestSupport.startServer();
    }

    @After
    public void signOut() {
        // Logs out after each test, so the guest signed in by the notification test does not
        // remain signed in.
        UserInfoManager.getInstance().logout(RuntimeEnvironment.getApplication());
    }

    @Test
    public void anOpenedPushNotificationOpensItsTargetThroughTheMainScreen() {
        // No main screen running: an earlier test class may have left its MainActivity on the stack.
        ActivityStack.getInstance().finishAll();
        AppTestSupport.signInGuestWithBaby("Lily", 1420070400000L);
        Application app = RuntimeEnvironment.getApplication();

        // setPackage addresses the broadcast to this app, so the manifest-declared notification
        // receiver gets it. The EXTRA JSON carries the deep link in its "url" field.
        app.sendBroadcast(new Intent("cn.jpush.android.intent.NOTIFICATION_OPENED").setPackage(app.getPackageName())
                .putExtra("cn.jpush.android.MSG_ID", "m1")
                .putExtra("cn.jpush.android.EXTRA", "{\"url\":\"jlgl://audio?rid=a1\"}"));
        shadowOf(Looper.getMainLooper()).idle();
        // The receiver does not open the target directly. It starts MainActivity with the whole
        // deep link in the "rid" extra.
        Intent main = shadowOf(app).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), main.getComponent().getClassName());
        assertEquals("jlgl://audio?rid=a1", main.getStringExtra("rid"));

        // Starting MainActivity with that intent is what makes it open the linked screen.
        Robolectric.buildActivity(MainActivity.class, main).setup();
        shadowOf(Looper.getMainLooper()).idle();
        Intent target = shadowOf(app).getNextStartedActivity();
        assertEquals(AudioActivity.class.getName(), target.getComponent().getClassName());
        assertEquals("a1", target.getStringExtra("rid"));
    }

    @Test
    public void aPurchaseReachesTheScreenOnlyWithItsSkuWhileACreatedOrderAlwaysDoes() {
        Application app = RuntimeEnvironment.getApplication();
        final List<String> calls = new ArrayList<>();
        // The callback records each call as text, so the order and the arguments can be checked in
        // a single comparison.
        app.registerReceiver(new CompletePurchasedReceiver(new CompletePurchasedReceiver.PurchaseExtraCallback() {
            @Override
            public void onReceivedSuccessPayResult(SkuBridge skuBridge, String oid) {
                calls.add("paid " + skuBridge.price + " " + oid);
            }

            @Override
            public void onReceivedSuccessCreateOrder(String itemId) {
                calls.add("order " + itemId);
            }
        }), new IntentFilter(CompletePurchasedReceiver.ACTION_PURCHASE_COMPLETED), Context.RECEIVER_NOT_EXPORTED);
        SkuBridge sku = new SkuBridge();
        sku.price = "99";

        // A bare broadcast with neither a SKU nor the create-order flag. The expected list shows
        // it produces no callback.
        app.sendBroadcast(new Intent(CompletePurchasedReceiver.ACTION_PURCHASE_COMPLETED));
        app.sendBroadcast(new Intent(CompletePurchasedReceiver.ACTION_PURCHASE_COMPLETED)
                .putExtra(CompletePurchasedReceiver.EXTRA_KEY_PURCHASED, sku).putExtra(CompletePurchasedReceiver.EXTRA_KEY_OID, "o1"));
        app.sendBroadcast(new Intent(CompletePurchasedReceiver.ACTION_PURCHASE_COMPLETED)
                .putExtra(CompletePurchasedReceiver.EXTRA_KEY_CREATE_ORDER, true).putExtra(CompletePurchasedReceiver.EXTRA_KEY_ITEM_ID, "i1"));
        // A single idle delivers all three broadcasts, in the order they were sent.
        shadowOf(Looper.getMainLooper()).idle();

        // Only the paid and create-order broadcasts appear, in send order, with the SKU price and
        // order id passed through.
        assertEquals("[paid 99 o1, order i1]", calls.toString());
    }
}
