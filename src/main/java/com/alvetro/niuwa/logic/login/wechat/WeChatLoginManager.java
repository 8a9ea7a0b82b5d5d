/*
 * Starts WeChat OAuth and reports its result as a toast. login creates and registers the IWXAPI
 * with the app id from WXEntryActivity, then sends an auth request with scope snsapi_userinfo. It
 * also stores the context that onResp later uses, so login must run before any response arrives.
 * onReq does nothing.
 */
package com.alvetro.niuwa.logic.login.wechat;

import android.content.Context;
import android.widget.Toast;

import com.alvetro.niuwa.wxapi.WXEntryActivity;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

public class WeChatLoginManager implements IWXAPIEventHandler {

    private static final String TAG = WeChatLoginManager.class.getSimpleName();
    private Context context;
    private IWXAPI api;

    public void login(Context ctx) {
        this.context = ctx;
        api = WXAPIFactory.createWXAPI(ctx, WXEntryActivity.WEI_XIN_LOGIN_APP_ID, false);
        api.registerApp(WXEntryActivity.WEI_XIN_LOGIN_APP_ID);

        // send oauth request
        final SendAuth.Req req = new SendAuth.Req();
        req.scope = "snsapi_userinfo";
        // The state is the decimal hashCode of the current-millisecond string, so it can be
        // negative, for example "-123456789".
        req.state = "" + String.valueOf(System.currentTimeMillis()).hashCode();
        api.sendReq(req);
    }

    @Override
    public void onReq(BaseReq baseReq) {
        switch (baseReq.getType()) {
            default:
                break;
        }
    }

    @Override
    public void onResp(BaseResp baseResp) {
        int errCode = baseResp.errCode;

        // Only the numeric error code is shown, so a successful response appears as "0".
        Toast.makeText(context, String.valueOf(baseResp.errCode), Toast.LENGTH_LONG).show();
    }
}
