/*
 * Sends a WeChat authorization request and closes at once. The caller's "source" extra becomes the
 * request state, and WXEntryActivity reads that state back from the response to decide what to do
 * with the code.
 */
package com.alvetro.niuwa.wxapi;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.alvetro.niuwa.R;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

public class WxEntryProxyActivity extends Activity {
    private static final String TAG = WxEntryProxyActivity.class.getSimpleName();
    private IWXAPI api;
    private String source;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        readSourceExtra();
        setContentView(R.layout.activity_wx_entry_proxy);
        sendAuthRequest();
        // Finishes right after sending; the response is delivered to WXEntryActivity, not here.
        finish();
    }

    private void readSourceExtra() {
        Intent intent = getIntent();
        if (intent != null) {
            // Null when the extra is absent, which WXEntryActivity handles as a plain sign-in.
            source = intent.getStringExtra("source");
        }
    }

    private void sendAuthRequest() {
        api = WXAPIFactory.createWXAPI(this, WXEntryActivity.WEI_XIN_LOGIN_APP_ID);
        api.registerApp(WXEntryActivity.WEI_XIN_LOGIN_APP_ID);

        SendAuth.Req req = new SendAuth.Req();
        // The snsapi_userinfo scope asks to read the user's basic profile.
        req.scope = "snsapi_userinfo";
        req.state = source;
        api.sendReq(req);
    }
}
