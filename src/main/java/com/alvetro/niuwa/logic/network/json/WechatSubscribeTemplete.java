/*
 * Serializable holder of two string fields, openid and sceneid.
 */
package com.alvetro.niuwa.logic.network.json;

import java.io.Serializable;

public class WechatSubscribeTemplete implements Serializable {
    public String openid;
    public String sceneid;
}
