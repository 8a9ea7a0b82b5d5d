/*
 * Callbacks through which the payment presenter drives its dialog and opens the SDK, plus channel
 * codes sent to the server.
 */
package com.alvetro.niuwa.module.pingplusplus;

import android.app.Activity;

import com.alvetro.niuwa.logic.network.json.PingPPPayResult;

public interface PayDialogUI {


    String CHANNEL_WECHAT = "wx";
    String CHANNEL_ALIPAY = "alipay";
    String CHANNEL_UPACP = "upacp";


    void enablePayButton();

    void onReceivedPayResult(PingPPPayResult.Data data);

    void onReceivedPayResultTimeout();

    Activity getActivity();

}
