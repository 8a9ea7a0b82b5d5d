package com.alvetro.niuwa.module.order;

import android.content.Intent;
import android.os.Looper;
import android.widget.ListView;
import android.widget.TextView;

import com.alvetro.niuwa.R;
import com.alvetro.niuwa.logic.network.ApiClient;
import com.alvetro.niuwa.logic.network.JsonHelper;
import com.alvetro.niuwa.logic.network.json.PingPlusPlusChargeTemplete;
import com.alvetro.niuwa.AppTestSupport;
import com.alvetro.niuwa.module.ShopTestSupport;
import com.alvetro.niuwa.module.youzan.fragment.YzH5Fragment;

import org.junit.After;
import org.junit.Before;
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
public class OrderActivityTest {

    @BeforeClass
    public static void startServer() throws Exception {
        AppTestSupport.startServer();
    }

    private String mOrderId;

    @Before
    public void setUp() throws Exception {
        AppTestSupport.signInGuestWithBaby("Lily", 1500000000000L);
        // An order as a charge request leaves it: unpaid.
        PingPlusPlusChargeTemplete charge = ApiClient.getInstance().apiService()
                .requestChargeByGet("alipay", "it1", null).toBlocking().first();
        mOrderId = JsonHelper.fromJson(charge.data.toString(), PingPlusPlusChargeTemplete.Data.class).order_no;
    }

    @After
    public void tearDown() {
        ShopTestSupport.signOut();
    }

    @Test
    public void theShopShowsTheStorePageAndTheOrderList() throws Exception {
        final OrderActivity activity = Robolectric.buildActivity(OrderActivity.class,
                OrderActivity.makeIntent(RuntimeEnvironment.getApplication(), "-relay-", "http://127.0.0.1/store")).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        YzH5Fragment store = YzH5Fragment.findOrCreateFragment(activity.getSupportFragmentManager(), R.id.order_pager, 0);
        assertTrue(store.isAdded());
        assertEquals("http://127.0.0.1/store", shadowOf(store.getWebView()).getLastLoadedUrl());

        activity.findViewById(R.id.tab_orders).performClick();
        assertTrue(activity.findViewById(R.id.tab_orders).isSelected());
        final ListView list = (ListView) activity.findViewById(R.id.listview).findViewById(android.R.id.list);
        ShopTestSupport.await(() -> list.getAdapter() != null && list.getAdapter().getCount() == 1);
    }

    @Test
    public void anOrderShowsItsDetailAndLeadsToItsShipping() throws Exception {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), OrderDetailActivity.class).putExtra("order_id", mOrderId);
        final OrderDetailActivity activity = Robolectric.buildActivity(OrderDetailActivity.class, intent).setup().get();
        final TextView number = (TextView) activity.findViewById(R.id.order_number);
        ShopTestSupport.await(() -> mOrderId.equals(number.getText().toString()));
        assertEquals("启蒙课全年", ((TextView) activity.findViewById(com.alvetro.sgqbniuwa.R.id.ttl)).getText().toString());
        assertEquals("199.00", ((TextView) activity.findViewById(com.alvetro.sgqbniuwa.R.id.total_money_txt)).getText().toString());

        activity.findViewById(R.id.btn_go_Logistics).performClick();
        Intent shipping = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(LogisticsActivity.class.getName(), shipping.getComponent().getClassName());
        assertEquals(mOrderId, shipping.getStringExtra("order_id"));
    }
}
