/*
 * Read-only holder for an order detail reply: code sits beside data, and data nests one item and
 * the receiver. Everything is exposed through getters only. Amounts stay as strings, so any
 * arithmetic or formatting falls to the caller.
 */
package com.alvetro.niuwa.logic.network.json;

/**
 * One order as the order detail page shows it: the item, the receiver and the amounts. Amounts
 * are kept as the server's strings.
 */
public class OrderDetailTemplate {

    /**
     * There is no getter for this field, so the reply's status cannot be read from outside this
     * class.
     */
    private int code;
    private DataBean data;

    public DataBean getData() {
        return data;
    }

    public static class DataBean {
        private String oid;
        private String cts;
        private String comment;
        /**
         * total, shipping and sum are not checked against each other here; each getter returns
         * whatever string the server sent.
         */
        private String total;
        private String shipping;
        private String sum;
        /**
         * One item per order; its quantity is the only numeric value in the reply.
         */
        private ItemBean item;
        private ReceiverBean receiver;

        public String getOid() {
            return oid;
        }

        public String getCts() {
            return cts;
        }

        public String getComment() {
            return comment;
        }

        public String getTotal() {
            return total;
        }

        public String getShipping() {
            return shipping;
        }

        public String getSum() {
            return sum;
        }

        public ItemBean getItem() {
            return item;
        }

        public ReceiverBean getReceiver() {
            return receiver;
        }

        public static class ItemBean {
            private String ttl;
            private String thmb;
            private String price;
            /**
             * As an int, quantity stays 0 when the reply never sets it.
             */
            private int quantity;

            public String getTtl() {
                return ttl;
            }

            public String getThmb() {
                return thmb;
            }

            public String getPrice() {
                return price;
            }

            public int getQuantity() {
                return quantity;
            }
        }

        public static class ReceiverBean {
            private String name;
            private String tel;
            private String addr;

            public String getName() {
                return name;
            }

            public String getTel() {
                return tel;
            }

            public String getAddr() {
                return addr;
            }
        }
    }
}
