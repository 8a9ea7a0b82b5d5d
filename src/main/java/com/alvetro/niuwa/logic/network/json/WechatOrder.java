/*
 * Order response: a status code wrapping Data, whose Order holds an id, one main Item, price
 * strings, a Receiver and discount details. Amounts such as total, shipping, sum and discountprice
 * are Strings, so any arithmetic on them must parse them first. Only Order and its nested types
 * implement Serializable with fixed serialVersionUIDs, so an Order can go through Java
 * serialization without its wrappers.
 */
package com.alvetro.niuwa.logic.network.json;

import java.io.Serializable;
import java.util.List;

public class WechatOrder {
    public int code;

    public Data data;

    public static class Data {
        public Order order;

        public static class Order implements Serializable {
            private static final long serialVersionUID = -3069454864544824090L;
            public String oid;
            public Item item;
            public String total;
            public String shipping;
            public String sum;
            public Receiver receiver;
            public String discountprice;
            /**
             * Discount entries reuse the Item type, so each one carries thmb, desc, ttl, price and
             * quantity.
             */
            public List<Item> discountvec;
            public String discountttl;

            public static class Item implements Serializable {
                private static final long serialVersionUID = 9100799687651160935L;
                public String thmb;
                public String desc;
                public String ttl;
                public String price;
                public int quantity;
            }

            public static class Receiver implements Serializable {

                private static final long serialVersionUID = -5555291260023695031L;
                public String name;
                public String tel;
                public String region;
                public String addr;
            }
        }
    }
}
