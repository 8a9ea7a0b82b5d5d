/*
 * Models an order-list response: a code and a list of orders. Each order has an oid, a cts string
 * and one item with price, thmb, ttl and _id. All fields are private behind getters and setters,
 * and hasData gives a single emptiness test for the list.
 */
package com.alvetro.niuwa.logic.network.json;

import com.alvetro.niuwa.common.util.xutils.CollectionUtils;

import java.util.List;

public class OrderListTemplate {

    private int code;
    private List<DataBean> data;

    /**
     * Negates CollectionUtils.isEmpty on data. Callers can check it before iterating getData,
     * which returns the stored list itself.
     */
    public boolean hasData() {
        return !CollectionUtils.isEmpty(data);
    }

    public int getCode() {
        return code;
    }

    public void setCode(int code) {
        this.code = code;
    }

    public List<DataBean> getData() {
        return data;
    }

    public void setData(List<DataBean> data) {
        this.data = data;
    }

    public static class DataBean {

        private ItemBean item;
        private String oid;
        private String cts;

        public ItemBean getItem() {
            return item;
        }

        public void setItem(ItemBean item) {
            this.item = item;
        }

        public String getOid() {
            return oid;
        }

        public void setOid(String oid) {
            this.oid = oid;
        }

        public String getCts() {
            return cts;
        }

        public void setCts(String cts) {
            this.cts = cts;
        }

        public static class ItemBean {

            /**
             * price is kept as a String exactly as received, so any arithmetic needs parsing
             * first.
             */
            private String price;
            private String thmb;
            private String ttl;
            private String _id;

            public String getPrice() {
                return price;
            }

            public void setPrice(String price) {
                this.price = price;
            }

            public String getThmb() {
                return thmb;
            }

            public void setThmb(String thmb) {
                this.thmb = thmb;
            }

            public String getTtl() {
                return ttl;
            }

            public void setTtl(String ttl) {
                this.ttl = ttl;
            }

            /**
             * The getter and setter keep the underscore of _id in their names.
             */
            public String get_id() {
                return _id;
            }

            public void set_id(String _id) {
                this._id = _id;
            }
        }
    }
}
