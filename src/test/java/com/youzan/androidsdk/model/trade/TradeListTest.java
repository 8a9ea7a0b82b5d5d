/*
 * Parses one trade-list JSON holding a full trade and a trade with only an id. It checks counts,
 * nested lists, and what missing fields become.
 */
package com.youzan.androidsdk.model.trade;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

@RunWith(RobolectricTestRunner.class)
public class TradeListTest {

    @Test
    public void readsTradesWithTheirItemsPermissionsAndTags() throws Exception {
        JSONObject json = new JSONObject("{\"total_results\":5,\"trades\":[{\"id\":\"T1\",\"real_pay\":\"9.90\","
                + "\"items\":[{\"title\":\"book\"},{\"title\":\"pen\"}],\"buyer_permissions\":[{}],"
                + "\"order_tags\":[\"gift\",\"new\"],\"isAllowConfirmReceive\":true},{\"id\":\"T2\"}]}");
        TradeList list = new TradeList(json);

        // total_results is taken as given, 5, rather than counted from the two trades in the
        // array.
        assertEquals(5, list.getTotalResults());
        assertEquals(2, list.getTrades().size());
        Trade first = list.getTrades().get(0);
        assertEquals("T1", first.getTradeId());
        assertEquals("9.90", first.getRealPay());
        assertEquals(2, first.getItems().size());
        assertNotNull(first.getFirstItem());
        assertEquals(1, first.getBuyerPermissions().size());
        assertEquals("new", first.getOrderTags().get(1));
        assertEquals(true, first.getAllowConfirmReceive());

        Trade second = list.getTrades().get(1);
        // Missing lists come back null, not empty, while a missing real_pay comes back as an empty
        // string.
        assertNull(second.getItems());
        assertNull(second.getFirstItem());
        assertEquals("", second.getRealPay());
    }
}
