/*
 * Receives a purchase broadcast and passes it to whichever callback the receiver was built with:
 * either a bare success notice, or the purchased SKU with its order id and, when flagged, the item
 * id of a created order.
 */
package com.alvetro.niuwa.receivers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.alvetro.niuwa.logic.network.json.SkuBridge;

public class CompletePurchasedReceiver extends BroadcastReceiver{

    /**
     * The prefix is joined straight to the fully qualified class name with no separator, so
     * senders must build the same string.
     */
    public static final String ACTION_PURCHASE_COMPLETED = "com.alvetro.niuwa.service"
            + CompletePurchasedReceiver.class.getName();

    public static final String EXTRA_KEY_PURCHASED = "extra_key_purchased";
    public static final String EXTRA_KEY_OID = "extra_key_oid";
    public static final String EXTRA_KEY_CREATE_ORDER = "extra_key_create_order";
    public static final String EXTRA_KEY_ITEM_ID = "extra_key_itemId";

    private PurchaseCallback callback;
    private PurchaseExtraCallback extraCallback;

    /**
     * Each constructor sets only one of the two callbacks, so an instance serves either the plain
     * or the extra interface.
     */
    public CompletePurchasedReceiver(PurchaseCallback callBack) {
        this.callback = callBack;
    }

    public CompletePurchasedReceiver(PurchaseExtraCallback callBackExtra) {
        this.extraCallback = callBackExtra;
    }


    @Override
    public void onReceive(Context context, Intent intent) {

        // The plain callback fires on every broadcast, whatever extras it carries.
        if (this.callback != null) {
            this.callback.onReceivedSuccessPayResult();
        }

        SkuBridge skuBridge = (SkuBridge) intent.getSerializableExtra(CompletePurchasedReceiver.EXTRA_KEY_PURCHASED);
        String oid = intent.getStringExtra(CompletePurchasedReceiver.EXTRA_KEY_OID);

        // The pay result is forwarded only when the SKU extra is present; the order id may still
        // be null.
        if (skuBridge != null && this.extraCallback != null) {
            extraCallback.onReceivedSuccessPayResult(skuBridge, oid);
        }

        boolean createOrder = intent.getBooleanExtra(EXTRA_KEY_CREATE_ORDER, false);
        String itemId = intent.getStringExtra(CompletePurchasedReceiver.EXTRA_KEY_ITEM_ID);

        // This check is independent of the SKU check, so one broadcast can trigger both extra
        // callbacks; itemId may be null.
        if (createOrder && extraCallback != null) {
            extraCallback.onReceivedSuccessCreateOrder(itemId);
        }
    }

    public interface PurchaseCallback {

        void onReceivedSuccessPayResult();

    }

    public interface PurchaseExtraCallback {

        void onReceivedSuccessPayResult(SkuBridge skuBridge, String oid);

        void onReceivedSuccessCreateOrder(String itemId);

    }

}
