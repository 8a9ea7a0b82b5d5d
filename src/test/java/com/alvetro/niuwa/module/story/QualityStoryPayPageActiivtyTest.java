/*
 * Drives the pay page for item it2 against the test server. It first waits for the total and the
 * title, then saves an address through the API and pauses and resumes the page so that the address
 * shows. It clicks zhifubao_container and checks that a payment activity was started for result.
 * That activity is built, its result is fed back, and the test waits for the unpaid message sent
 * through a started service while the page stays open. The messages helper drains the queue of
 * started services, so the order of the calls that drain it matters.
 */
package com.alvetro.niuwa.module.story;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.widget.TextView;

import com.alvetro.niuwa.AppTestSupport;
import com.alvetro.niuwa.R;
import com.alvetro.niuwa.logic.network.ApiClient;
import com.alvetro.niuwa.logic.network.JsonHelper;
import com.alvetro.niuwa.logic.network.body.JsonRequestBodies;
import com.alvetro.niuwa.logic.network.json.KeepAddressTemplete;
import com.pingplusplus.android.PaymentActivity;
import com.pingplusplus.android.Pingpp;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;

import java.util.ArrayList;
import java.util.List;

import static com.alvetro.niuwa.module.story.StoryActivityTest.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The pay page of a story lesson: it orders the item, and paying goes to the payment page, which
 * answers unpaid, so the order stays unpaid.
 */
@RunWith(RobolectricTestRunner.class)
public class QualityStoryPayPageActiivtyTest {

    @BeforeClass
    public static void startServer() throws Exception {
        AppTestSupport.startServer();
    }

    @After
    public void signOut() {
        AppTestSupport.signOut();
    }

    /** The messages the app has shown through SystemMsgService so far. */
    private static List<String> messages() {
        // Each getNextStartedService call removes its intent from the queue, so a call returns
        // only the messages started since the previous call, or an empty list if there are none.
        Application app = RuntimeEnvironment.getApplication();
        List<String> messages = new ArrayList<>();
        // The loop ends at the first null, which means the queue is empty.
        for (Intent shown; (shown = shadowOf(app).getNextStartedService()) != null; ) {
            messages.add(shown.getStringExtra("content"));
        }
        return messages;
    }

    @Test
    public void anOrderPaidForThroughThePaymentPageStaysUnpaid() throws Exception {
        AppTestSupport.signInGuestWithBaby("Mia", 1400000000000L);
        // As the lesson's sales page asks for it.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), QualityStoryPayPageActiivty.class)
                .putExtra("ITEM_ID", "it2");
        // The controller is kept so that the page can be paused and resumed later in the test.
        ActivityController<QualityStoryPayPageActiivty> controller = Robolectric.buildActivity(QualityStoryPayPageActiivty.class, intent).setup();
        QualityStoryPayPageActiivty page = controller.get();
        TextView sum = (TextView) page.findViewById(R.id.total_money_txt);
        // The total arrives from the server asynchronously, so the test polls until it reads
        // 99.00.
        assertTrue(waitFor(() -> "99.00".equals(sum.getText().toString())));
        assertEquals("绘本故事课", ((TextView) page.findViewById(R.id.ttl)).getText().toString());

        // An address saved on the address page shows when the page comes back.
        KeepAddressTemplete address = new KeepAddressTemplete();
        address.name = "Mia Wang";
        address.tel = "13800000001";
        address.region = "北京市 海淀区";
        address.addr = "1 Park Road";
        // toBlocking().subscribe() waits for the save to finish, so the address is stored before
        // the page is paused and resumed.
        ApiClient.getInstance().apiService().saveUserAddress(JsonRequestBodies.toJsonBody(JsonHelper.toJson(address))).toBlocking().subscribe();
        controller.pause().resume();
        // This id is taken from the com.alvetro.sgqbniuwa R class, not from the module's own R.
        TextView receiver = (TextView) page.findViewById(com.alvetro.sgqbniuwa.R.id.address);
        // The expected text is the region, one space, then the street: "北京市 海淀区" + " " + "1 Park
        // Road".
        assertTrue(waitFor(() -> "北京市 海淀区 1 Park Road".equals(receiver.getText().toString())));

        page.findViewById(R.id.zhifubao_container).performClick();
        ShadowActivity shadow = shadowOf(page);
        // peek leaves the recorded start in place, so getNextStartedActivityForResult below still
        // finds it.
        assertTrue(waitFor(() -> shadow.peekNextStartedActivityForResult() != null));
        ShadowActivity.IntentForResult payment = shadow.getNextStartedActivityForResult();
        assertEquals(Pingpp.REQUEST_CODE_PAYMENT, payment.requestCode);
        // setup runs PaymentActivity through its lifecycle, which sets the result code and intent
        // that are read below.
        Activity paymentPage = Robolectric.buildActivity(PaymentActivity.class, payment.intent).setup().get();
        // Drains and discards the messages shown so far, so the check below counts only messages
        // sent after the payment result.
        messages();
        // receiveResult delivers the payment page's result to the pay page as an activity result.
        shadow.receiveResult(payment.intent, shadowOf(paymentPage).getResultCode(), shadowOf(paymentPage).getResultIntent());

        // Every poll drains the queue, so the messages are gathered in this list; otherwise a
        // message drained in one poll would be missing from the next.
        List<String> shown = new ArrayList<>();
        assertTrue(waitFor(() -> {
            shown.addAll(messages());
            return shown.contains("没有完成支付，请重新点击按钮购买！");
        }));
        // An unpaid result leaves the pay page open so the user can try again.
        assertFalse(page.isFinishing());
    }
}
