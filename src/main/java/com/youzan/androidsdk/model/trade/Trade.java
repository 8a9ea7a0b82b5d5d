/*
 * Turns one trade JSON object into a read-only record. The constructor copies each key into a
 * field with the org.json opt getters, and the getters hand those values back unchanged. Three
 * keys become lists through JsonHelper.parseList: items, buyer_permissions and order_tags. When
 * the object is null nothing is read, so String and List fields stay null, int fields 0 and
 * booleans false. There are no setters, so construction is the only place state is set, and
 * getFirstItem is the one accessor that computes anything.
 */
package com.youzan.androidsdk.model.trade;

import com.youzan.androidsdk.JsonHelper;
import com.youzan.androidsdk.model.buyer.BuyerPermission;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Each field mirrors one key of the trade JSON. Keys are snake_case except isAllowLaterReceive and
 * isAllowConfirmReceive, and tradeId is filled from the plain key id, so renaming a field never
 * changes which key is read.
 */
public class Trade {
    /**
     * Int fields such as this one hold optInt results, so an absent key reads as 0, exactly like a
     * stored 0; callers cannot tell the two cases apart from the value alone.
     */
    private int feedback;
    private String orderNo;
    private int giftDrawbackNum;
    private String shopId;
    private String createdTime;
    private String useTime;
    private int refundState;
    private int hasFenxaoGoods;
    private String tourist;
    private String expressName;
    private String customerSex;
    private String orderState;
    /**
     * Amounts such as real_pay, postage, refund_pay and bank_pay are kept as the text optString
     * returns, so nothing here parses, rounds or adds them; any arithmetic has to convert them
     * first.
     */
    private String realPay;
    private String successTime;
    private String expressTime;
    private String refundTime;
    private String tel;
    private int stockState;
    private String isFreePostage;
    private String sex;
    private int num;
    private String payNoPostage;
    /**
     * Filled from the camelCase key isAllowLaterReceive; optBoolean yields false when that key is
     * absent, so false may mean either a stored false or no value at all.
     */
    private boolean allowLaterReceive;
    private String payTime;
    private String expressState;
    private String expressType;
    private String bookTime;
    private int expressId;
    private int changeExpress;
    private int state;
    private String customerId;
    private String hasChild;
    private int giftDrawbackOpen;
    private String shopType;
    private String confirmTime;
    private int giftDrawbackPrice;
    private String paymentId;
    private String isFans;
    private String closeStateStr;
    /**
     * List of TradeItem built by JsonHelper.parseList from the items array; getFirstItem reads
     * index 0 of this same list.
     */
    private List<TradeItem> items;
    private String stateStr;
    private String expressNo;
    private String useUmp;
    private String activityType;
    private String features;
    private String decrease;
    private String customerName;
    private String customerProvince;
    private String innerTransactionNumber;
    private String kdtId;
    private String outerTransactionNumber;
    private String userName;
    private String refundPay;
    private String postage;
    private String bankPay;
    private String customer;
    private int kind;
    private String customerType;
    private int refundType;
    private int serverTime;
    private String storeId;
    private String originalRealPay;
    private String currency;
    /**
     * Taken from the key id rather than trade_id, unlike the other identifier fields.
     */
    private String tradeId;
    private String closeTime;
    private String buyWay;
    private String orderType;
    private int giftOrderStatus;
    private String customerCity;
    /**
     * List of BuyerPermission objects parsed from buyer_permissions, the only field here whose
     * element type lives outside the trade package.
     */
    private List<BuyerPermission> buyerPermissions;
    private String updateTime;
    private String normal;
    private String buyerPhone;
    private String feedbackStr;
    private String expireTime;
    /**
     * Filled from the camelCase key isAllowConfirmReceive with optBoolean, so it is false when the
     * key is missing.
     */
    private boolean allowConfirmReceive;
    private String feedbackTime;
    private String buyWayStr;
    private int closeState;
    private String payState;
    private String pay;
    private String acquireNo;
    private String buyerId;
    /**
     * Tags parsed as plain strings, with String.class handed to JsonHelper.parseList instead of a
     * model type.
     */
    private List<String> orderTags;
    private String buyerDetailUrl;


    /**
     * Reads every key in one pass. The opt getters never throw, so any JSONException raised here
     * can only come from the three JsonHelper.parseList calls. Each assignment reads its own key,
     * so reordering the lines does not change the result.
     */
    public Trade(JSONObject trade) throws JSONException {
        // A null object is accepted and yields a Trade whose String and List fields are null, int
        // fields 0 and boolean fields false, and every getter then returns those defaults.
        if (null != trade) {
            feedback = trade.optInt("feedback");
            orderNo = trade.optString("order_no");
            giftDrawbackNum = trade.optInt("gift_drawback_num");
            shopId = trade.optString("shop_id");
            createdTime = trade.optString("created_time");
            useTime = trade.optString("use_time");
            refundState = trade.optInt("refund_state");
            hasFenxaoGoods = trade.optInt("has_fenxao_goods");
            tourist = trade.optString("tourist");
            expressName = trade.optString("express_name");
            customerSex = trade.optString("customer_sex");
            orderState = trade.optString("order_state");
            realPay = trade.optString("real_pay");
            successTime = trade.optString("success_time");
            expressTime = trade.optString("express_time");
            refundTime = trade.optString("refund_time");
            tel = trade.optString("tel");
            stockState = trade.optInt("stock_state");
            isFreePostage = trade.optString("is_free_postage");
            sex = trade.optString("sex");
            num = trade.optInt("num");
            payNoPostage = trade.optString("pay_no_postage");
            // This key is camelCase, unlike the snake_case keys around it; spelling it as
            // allow_later_receive would make the field silently read false for every trade.
            allowLaterReceive = trade.optBoolean("isAllowLaterReceive");
            payTime = trade.optString("pay_time");
            expressState = trade.optString("express_state");
            expressType = trade.optString("express_type");
            bookTime = trade.optString("book_time");
            expressId = trade.optInt("express_id");
            changeExpress = trade.optInt("change_express");
            state = trade.optInt("state");
            customerId = trade.optString("customer_id");
            hasChild = trade.optString("has_child");
            giftDrawbackOpen = trade.optInt("gift_drawback_open");
            shopType = trade.optString("shop_type");
            confirmTime = trade.optString("confirm_time");
            giftDrawbackPrice = trade.optInt("gift_drawback_price");
            paymentId = trade.optString("payment_id");
            isFans = trade.optString("is_fans");
            closeStateStr = trade.optString("close_state_str");
            // Passing TradeItem.class tells the helper which type to build for each element of the
            // items array; the returned list is stored as is and is what getItems and getFirstItem
            // see.
            items = JsonHelper.parseList(trade, "items", TradeItem.class);
            stateStr = trade.optString("state_str");
            expressNo = trade.optString("express_no");
            useUmp = trade.optString("use_ump");
            activityType = trade.optString("activity_type");
            features = trade.optString("features");
            decrease = trade.optString("decrease");
            customerName = trade.optString("customer_name");
            customerProvince = trade.optString("customer_province");
            innerTransactionNumber = trade.optString("inner_transaction_number");
            kdtId = trade.optString("kdt_id");
            outerTransactionNumber = trade.optString("outer_transaction_number");
            userName = trade.optString("user_name");
            refundPay = trade.optString("refund_pay");
            postage = trade.optString("postage");
            bankPay = trade.optString("bank_pay");
            customer = trade.optString("customer");
            kind = trade.optInt("kind");
            customerType = trade.optString("customer_type");
            refundType = trade.optInt("refund_type");
            serverTime = trade.optInt("server_time");
            storeId = trade.optString("store_id");
            originalRealPay = trade.optString("original_real_pay");
            currency = trade.optString("currency");
            // The trade identifier comes from id, so a response carrying only trade_id would leave
            // this field at optString's fallback.
            tradeId = trade.optString("id");
            closeTime = trade.optString("close_time");
            buyWay = trade.optString("buy_way");
            orderType = trade.optString("order_type");
            giftOrderStatus = trade.optInt("gift_order_status");
            customerCity = trade.optString("customer_city");

            // Buyer permissions are parsed the same way as items, but into BuyerPermission
            // objects; a JSONException from this call aborts construction of the whole Trade.
            buyerPermissions = JsonHelper.parseList(trade, "buyer_permissions", BuyerPermission.class);

            updateTime = trade.optString("update_time");
            normal = trade.optString("normal");
            buyerPhone = trade.optString("buyer_phone");
            feedbackStr = trade.optString("feedback_str");
            expireTime = trade.optString("expire_time");
            // Another camelCase key; optBoolean gives false when it is missing, so a trade without
            // this key reads as not allowing confirmation of receipt.
            allowConfirmReceive = trade.optBoolean("isAllowConfirmReceive");
            feedbackTime = trade.optString("feedback_time");
            buyWayStr = trade.optString("buy_way_str");
            closeState = trade.optInt("close_state");
            payState = trade.optString("pay_state");
            pay = trade.optString("pay");
            acquireNo = trade.optString("acquire_no");
            buyerId = trade.optString("buyer_id");

            // String.class asks the helper for the order_tags elements as strings rather than
            // model objects.
            orderTags = JsonHelper.parseList(trade, "order_tags", String.class);

            buyerDetailUrl = trade.optString("buyer_detail_url");


        }
    }

    public int getFeedback() {
        return feedback;
    }

    public String getOrderNo() {
        return orderNo;
    }

    public int getGiftDrawbackNum() {
        return giftDrawbackNum;
    }

    public String getShopId() {
        return shopId;
    }

    public String getCreatedTime() {
        return createdTime;
    }

    public String getUseTime() {
        return useTime;
    }

    public int getRefundState() {
        return refundState;
    }

    public int getHasFenxaoGoods() {
        return hasFenxaoGoods;
    }

    public String getTourist() {
        return tourist;
    }

    public String getExpressName() {
        return expressName;
    }

    public String getCustomerSex() {
        return customerSex;
    }

    public String getOrderState() {
        return orderState;
    }

    public String getRealPay() {
        return realPay;
    }

    public String getSuccessTime() {
        return successTime;
    }

    public String getExpressTime() {
        return expressTime;
    }

    public String getRefundTime() {
        return refundTime;
    }

    public String getTel() {
        return tel;
    }

    public int getStockState() {
        return stockState;
    }

    public String getIsFreePostage() {
        return isFreePostage;
    }

    public String getSex() {
        return sex;
    }

    public int getNum() {
        return num;
    }

    public String getPayNoPostage() {
        return payNoPostage;
    }

    /**
     * Returns false both when the JSON said false and when the key was missing, because optBoolean
     * falls back to false.
     */
    public boolean getAllowLaterReceive() {
        return allowLaterReceive;
    }

    public String getPayTime() {
        return payTime;
    }

    public String getExpressState() {
        return expressState;
    }

    public String getExpressType() {
        return expressType;
    }

    public String getBookTime() {
        return bookTime;
    }

    public int getExpressId() {
        return expressId;
    }

    public int getChangeExpress() {
        return changeExpress;
    }

    public int getState() {
        return state;
    }

    public String getCustomerId() {
        return customerId;
    }

    public String getHasChild() {
        return hasChild;
    }

    public int getGiftDrawbackOpen() {
        return giftDrawbackOpen;
    }

    public String getShopType() {
        return shopType;
    }

    public String getConfirmTime() {
        return confirmTime;
    }

    public int getGiftDrawbackPrice() {
        return giftDrawbackPrice;
    }

    public String getPaymentId() {
        return paymentId;
    }

    public String getIsFans() {
        return isFans;
    }

    public String getCloseStateStr() {
        return closeStateStr;
    }

    /**
     * Returns the list the constructor stored, which stays null if the constructor was given a
     * null object.
     */
    public List<TradeItem> getItems() {
        return items;
    }

    public String getStateStr() {
        return stateStr;
    }

    public String getExpressNo() {
        return expressNo;
    }

    public String getUseUmp() {
        return useUmp;
    }

    public String getActivityType() {
        return activityType;
    }

    public String getFeatures() {
        return features;
    }

    public String getDecrease() {
        return decrease;
    }

    public String getCustomerName() {
        return customerName;
    }

    public String getCustomerProvince() {
        return customerProvince;
    }

    public String getInnerTransactionNumber() {
        return innerTransactionNumber;
    }

    public String getKdtId() {
        return kdtId;
    }

    public String getOuterTransactionNumber() {
        return outerTransactionNumber;
    }

    public String getUserName() {
        return userName;
    }

    public String getRefundPay() {
        return refundPay;
    }

    public String getPostage() {
        return postage;
    }

    public String getBankPay() {
        return bankPay;
    }

    public String getCustomer() {
        return customer;
    }

    public int getKind() {
        return kind;
    }

    public String getCustomerType() {
        return customerType;
    }

    public int getRefundType() {
        return refundType;
    }

    public int getServerTime() {
        return serverTime;
    }

    public String getStoreId() {
        return storeId;
    }

    public String getOriginalRealPay() {
        return originalRealPay;
    }

    public String getCurrency() {
        return currency;
    }

    /**
     * Holds the value read from the key id, not from a key named trade_id.
     */
    public String getTradeId() {
        return tradeId;
    }

    public String getCloseTime() {
        return closeTime;
    }

    public String getBuyWay() {
        return buyWay;
    }

    public String getOrderType() {
        return orderType;
    }

    public int getGiftOrderStatus() {
        return giftOrderStatus;
    }

    public String getCustomerCity() {
        return customerCity;
    }

    /**
     * Returns the list parsed from buyer_permissions, which stays null when the constructor got a
     * null object.
     */
    public List<BuyerPermission> getBuyerPermissions() {
        return buyerPermissions;
    }

    public String getUpdateTime() {
        return updateTime;
    }

    public String getNormal() {
        return normal;
    }

    public String getBuyerPhone() {
        return buyerPhone;
    }

    public String getFeedbackStr() {
        return feedbackStr;
    }

    public String getExpireTime() {
        return expireTime;
    }

    /**
     * False when the isAllowConfirmReceive key was absent as well as when it was stored as false.
     */
    public boolean getAllowConfirmReceive() {
        return allowConfirmReceive;
    }

    public String getFeedbackTime() {
        return feedbackTime;
    }

    public String getBuyWayStr() {
        return buyWayStr;
    }

    public int getCloseState() {
        return closeState;
    }

    public String getPayState() {
        return payState;
    }

    public String getPay() {
        return pay;
    }

    public String getAcquireNo() {
        return acquireNo;
    }

    public String getBuyerId() {
        return buyerId;
    }

    /**
     * Gives the item at index 0, or null when there are no items, so callers check for null
     * instead of risking an IndexOutOfBoundsException. For an items array with three entries it
     * returns the first one; for an empty array, or for a Trade built from a null object, it
     * returns null.
     */
    public TradeItem getFirstItem() {
        // The null check must come before size(), since items is null when the constructor
        // received a null object and calling size() on it would throw NullPointerException.
        if (null != items && items.size() > 0) {
            return items.get(0);
        }
        return null;
    }

    /**
     * Returns the string list parsed from order_tags, which stays null when the constructor got a
     * null object.
     */
    public List<String> getOrderTags() {
        return orderTags;
    }

    public String getBuyerDetailUrl() {
        return buyerDetailUrl;
    }
}
