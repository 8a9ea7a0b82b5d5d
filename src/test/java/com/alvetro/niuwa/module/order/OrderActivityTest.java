/*
 * Tests the shop's order screens against the stub server. Every test starts from a signed-in guest
 * with one unpaid order, created in setUp by requesting an alipay charge for item it1 and keeping
 * its order number. The tests follow that order from the list tab to its detail and on to its
 * shipping page. They place a second order from a web page's create-order broadcast, through the
 * confirm form and the pay dialog. They also recover an order list that first failed while signed
 * out. Asynchronous screens are polled with ShopTestSupport.await, and the messages screens show
 * are read with ShopTestSupport.nextMessage.
 */
package com.alvetro.niuwa.module.order;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.alvetro.niuwa.R;
import com.alvetro.niuwa.logic.network.ApiClient;
import com.alvetro.niuwa.logic.network.JsonHelper;
import com.alvetro.niuwa.logic.network.json.PingPlusPlusChargeTemplete;
import com.alvetro.niuwa.AppTestSupport;
import com.alvetro.niuwa.module.ShopTestSupport;
import com.alvetro.niuwa.module.webview.InternalWebActivity;
import com.alvetro.niuwa.module.webview.base.CrossBaseActivity;
import com.alvetro.niuwa.module.youzan.fragment.YzH5Fragment;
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
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class OrderActivityTest {

    @BeforeClass
    public static void startServer() throws Exception {
        AppTestSupport.startServer();
    }

    /**
     * Order number of the unpaid order setUp creates; the list, detail and shipping checks all
     * compare against it.
     */
    private String mOrderId;

    @Before
    public void setUp() throws Exception {
        AppTestSupport.signInGuestWithBaby("Lily", 1500000000000L);
        // An order as a charge request leaves it: unpaid.
        PingPlusPlusChargeTemplete charge = ApiClient.getInstance().apiService()
                .requestChargeByGet("alipay", "it1", null).toBlocking().first();
        // charge.data is turned back into JSON text and re-read as the typed Data class to reach
        // order_no.
        mOrderId = JsonHelper.fromJson(charge.data.toString(), PingPlusPlusChargeTemplete.Data.class).order_no;
    }

    @After
    public void tearDown() {
        AppTestSupport.signOut();
    }

    @Test
    public void theShopShowsTheStorePageAndTheOrderList() throws Exception {
        // The store URL given to makeIntent is the page the first pager fragment must load.
        final OrderActivity activity = Robolectric.buildActivity(OrderActivity.class,
                OrderActivity.makeIntent(RuntimeEnvironment.getApplication(), "-relay-", "http://127.0.0.1/store")).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        // findOrCreateFragment for pager slot 0 must find the store fragment the activity already
        // added, hence the isAdded check.
        YzH5Fragment store = YzH5Fragment.findOrCreateFragment(activity.getSupportFragmentManager(), R.id.order_pager, 0);
        assertTrue(store.isAdded());
        assertEquals("http://127.0.0.1/store", shadowOf(store.getWebView()).getLastLoadedUrl());

        activity.findViewById(R.id.tab_orders).performClick();
        assertTrue(activity.findViewById(R.id.tab_orders).isSelected());
        final ListView list = (ListView) activity.findViewById(R.id.listview).findViewById(android.R.id.list);
        // The wait is for exactly one row past the headers: the one order setUp made.
        ShopTestSupport.await(() -> list.getAdapter() != null && list.getAdapter().getCount() == list.getHeaderViewsCount() + 1);

        // The first row under the list's header opens the first order.
        shadowOf(Looper.getMainLooper()).idle();
        int first = list.getHeaderViewsCount();
        // The item id comes from getItemIdAtPosition, so the click reports the same id a real tap
        // would.
        list.performItemClick(list.getChildAt(first), first, list.getItemIdAtPosition(first));
        Intent detail = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(OrderDetailActivity.class.getName(), detail.getComponent().getClassName());
        assertEquals(mOrderId, detail.getStringExtra("order_id"));
    }

    @Test
    public void anOrderShowsItsDetailAndLeadsToItsShipping() throws Exception {
        // The detail screen is built by hand with only the order id extra.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), OrderDetailActivity.class).putExtra("order_id", mOrderId);
        final OrderDetailActivity activity = Robolectric.buildActivity(OrderDetailActivity.class, intent).setup().get();
        final TextView number = (TextView) activity.findViewById(R.id.order_number);
        // The number field is filled only after the detail request returns, so it is polled.
        ShopTestSupport.await(() -> mOrderId.equals(number.getText().toString()));
        // Title and total belong to item it1, the item the charge was requested for.
        assertEquals("启蒙课全年", ((TextView) activity.findViewById(com.alvetro.sgqbniuwa.R.id.ttl)).getText().toString());
        assertEquals("199.00", ((TextView) activity.findViewById(com.alvetro.sgqbniuwa.R.id.total_money_txt)).getText().toString());

        activity.findViewById(R.id.btn_go_Logistics).performClick();
        Intent shipping = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(LogisticsActivity.class.getName(), shipping.getComponent().getClassName());
        assertEquals(mOrderId, shipping.getStringExtra("order_id"));

        // An unpaid order has not been shipped: the server's hint and no tracking steps.
        LogisticsActivity logistics = Robolectric.buildActivity(LogisticsActivity.class, shipping).setup().get();
        final TextView hint = (TextView) logistics.findViewById(R.id.logistics_hint);
        ShopTestSupport.await(() -> "订单尚未付款，未发货".equals(hint.getText().toString()));
        // The adapter exists but holds zero tracking steps.
        assertEquals(0, ((ListView) logistics.findViewById(R.id.logistics_traces)).getAdapter().getCount());
    }

    @Test
    public void anItemOrderedFromThePageIsConfirmedWithItsReceiverBeforeThePayDialog() throws Exception {
        // The shop page is served by the stub server, and its base address comes from
        // startServer().url().
        Intent page = new Intent(RuntimeEnvironment.getApplication(), InternalWebActivity.class)
                .putExtra(InternalWebActivity.KEY_URL, AppTestSupport.startServer().url() + "/shop.html");
        Robolectric.buildActivity(InternalWebActivity.class, page).setup();
        // The broadcast uses ACTION_CREATE_ORDER both as the action and as the extra key carrying
        // the item JSON, and it makes the web activity open the confirm screen for it2.
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent(CrossBaseActivity.ACTION_CREATE_ORDER)
                .putExtra(CrossBaseActivity.ACTION_CREATE_ORDER, "{\"itemid\":\"it2\"}"));
        shadowOf(Looper.getMainLooper()).idle();
        Intent confirm = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals("it2", confirm.getStringExtra(OrderConfirmActivity.KEY_ITEM_ID));

        OrderConfirmActivity activity = Robolectric.buildActivity(OrderConfirmActivity.class, confirm).setup().get();
        final View pay = activity.findViewById(R.id.order_pay_btn);
        // Pay becomes enabled once the item has loaded, so the title is checked only after the
        // wait.
        ShopTestSupport.await(pay::isEnabled);
        assertEquals("绘本故事课", ((TextView) activity.findViewById(com.alvetro.sgqbniuwa.R.id.ttl)).getText().toString());

        // Without a receiver nothing is saved or paid.
        pay.performClick();
        assertEquals("请填写完整的收货信息", ShopTestSupport.nextMessage());
        // No dialog has been shown, so no pay choice was offered.
        assertTrue(ShadowDialog.getShownDialogs().isEmpty());

        ((EditText) activity.findViewById(R.id.receiver_name)).setText("Lily Mum");
        ((EditText) activity.findViewById(R.id.receiver_tel)).setText("13800000000");
        ((EditText) activity.findViewById(R.id.receiver_addr)).setText("1 Long Road");
        pay.performClick();
        // With all three receiver fields set, the order is saved and the pay dialog opens showing
        // the item's price.
        ShopTestSupport.await(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        assertEquals("99.00", ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.pay_money)).getText().toString());
        // The saved receiver is read back from the server: first the oid of the first order on
        // list page 0, then that order's detail.
        String oid = ApiClient.getInstance().apiService().getOrderList(0).toBlocking().first().getData().get(0).getOid();
        assertEquals("Lily Mum", ApiClient.getInstance().apiService().getOrderDetail(oid).toBlocking().first()
                .getData().getReceiver().getName());

        // Alipay asks for an Alipay charge; the payment page answers unpaid, and the order stays so.
        ShadowDialog.getLatestDialog().findViewById(R.id.zhifubao_container).performClick();
        final ShadowActivity.IntentForResult[] payment = new ShadowActivity.IntentForResult[1];
        // Polls the queue of started-for-result activities until the Pingpp payment request
        // appears. Entries with other request codes are read and dropped.
        ShopTestSupport.await(() -> (payment[0] = shadowOf(activity).getNextStartedActivityForResult()) != null
                && payment[0].requestCode == Pingpp.REQUEST_CODE_PAYMENT);
        // The charge extra is JSON text, so its channel is checked by substring.
        assertTrue(payment[0].intent.getStringExtra("com.pingplusplus.android.charge").contains("\"channel\":\"alipay\""));
        PaymentActivity paymentPage = Robolectric.buildActivity(PaymentActivity.class, payment[0].intent).setup().get();
        // The payment activity is actually started, and its result code and result intent are
        // handed back to the confirm activity, as the system would do once it finishes.
        shadowOf(activity).receiveResult(payment[0].intent, shadowOf(paymentPage).getResultCode(), shadowOf(paymentPage).getResultIntent());
        // An unpaid result must produce the retry message.
        ShopTestSupport.await(() -> "没有完成支付，请重新点击按钮购买！".equals(ShopTestSupport.nextMessage()));
    }

    @Test
    public void anOrderListThatFailedShowsTheOrdersOnceItsRetrySucceeds() throws Exception {
        // Undoes setUp's sign-in so the order list request fails and the error view appears.
        AppTestSupport.signOut();
        OrderActivity activity = Robolectric.buildActivity(OrderActivity.class,
                OrderActivity.makeIntent(RuntimeEnvironment.getApplication(), "-user-", null)).setup().get();
        activity.findViewById(R.id.tab_orders).performClick();
        // The error view is taken as the first child of superview.
        final View error = ((ViewGroup) activity.findViewById(R.id.superview)).getChildAt(0);
        ShopTestSupport.await(() -> error.getVisibility() == View.VISIBLE);

        // Calling setUp again signs in and creates a new order, so the retry finds exactly one;
        // mOrderId is overwritten with that order's number.
        setUp();
        error.findViewById(R.id.refresh_button).performClick();
        final ListView list = (ListView) activity.findViewById(R.id.listview).findViewById(android.R.id.list);
        // After the retry the list must hold one order and the error view must be gone.
        ShopTestSupport.await(() -> list.getAdapter().getCount() == list.getHeaderViewsCount() + 1);
        assertEquals(View.GONE, error.getVisibility());
    }
}
