/*
 * Serializable pair of channel code and amount, built by the pay click handlers for the GET charge
 * route.
 */
package com.alvetro.niuwa.module.pingplusplus;

import java.io.Serializable;

public class PaymentRequest implements Serializable {

    private static final long serialVersionUID = -6889351805415595958L;
    String channel;
    String amount;

    public PaymentRequest(String wx, String amount) {

        this.channel = wx;

        this.amount = amount;
    }


}
