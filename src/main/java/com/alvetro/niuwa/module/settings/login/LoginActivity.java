/*
 * A short-lived activity that starts the third-party login named by the login_type extra and then
 * finishes. QQ and WeChat hand off at once, to QqLoginManager or to WxEntryProxyActivity with the
 * source extra, and the activity finishes right away. Weibo starts an SSO authorization whose
 * result returns through onActivityResult to SsoHandler. WeiboLoginListener then stores the token,
 * posts a SourceEvent, signs in and finishes.
 */
package com.alvetro.niuwa.module.settings.login;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import com.alvetro.niuwa.R;
import com.alvetro.niuwa.common.base.BaseActivity;
import com.alvetro.niuwa.logic.bus.RxBus;
import com.alvetro.niuwa.logic.bus.event.SourceEvent;
import com.alvetro.niuwa.logic.login.token.LoginTokenStore;
import com.alvetro.niuwa.logic.login.qq.QqLoginManager;
import com.alvetro.niuwa.logic.login.signin.SignInManager;
import com.alvetro.niuwa.wxapi.WxEntryProxyActivity;
import com.sina.weibo.sdk.auth.Oauth2AccessToken;
import com.sina.weibo.sdk.auth.WeiboAuth;
import com.sina.weibo.sdk.auth.WeiboAuthListener;
import com.sina.weibo.sdk.auth.sso.SsoHandler;
import com.sina.weibo.sdk.exception.WeiboException;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.umeng.analytics.MobclickAgent;

public class LoginActivity extends BaseActivity {

    private static final String TAG = LoginActivity.class.getSimpleName();

    // IWXAPI 是第三方app和微信通信的openapi接口
    private IWXAPI api;

    public static final String KEY_LOGIN_TYPE = "login_type";

    public static final String KEY_SOURCE = "source";

    private String mSource;

    /**
     * Values read from the login_type extra. A missing key reads as 0, which matches no case, so
     * no login starts.
     */
    public interface LOGIN_TYPE {
        int TYPE_QQ = 0x1000;
        int TYPE_WECHAT = 0x1001;
        int TYPE_SINA = 0x1002;
    }

    private Oauth2AccessToken mAccessToken;
    private SsoHandler mSsoHandler;
    private WeiboAuth mWeiboAuth;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        Bundle extra = null;
        if (intent != null) {
            extra = intent.getExtras();
        }

        // finish() does not end onCreate. With no extras the switch is skipped but the layout is
        // still set below.
        if (extra == null) {
            finish();
        }

        if (extra != null) {
            int type = extra.getInt(KEY_LOGIN_TYPE);
            mSource = extra.getString(KEY_SOURCE);
            switch (type) {
                case LOGIN_TYPE.TYPE_QQ:
                    qqLogin();
                    // QQ and WeChat finish right after handing off. Weibo does not, because the
                    // SSO result must come back to this activity's onActivityResult.
                    finish();
                    break;
                case LOGIN_TYPE.TYPE_SINA:
                    sinaLogin();
                    break;
                case LOGIN_TYPE.TYPE_WECHAT:
                    wechatLogin();
                    break;
            }
        }

        // Set after the dispatch, so it runs even when a branch above has already called finish().
        setContentView(R.layout.login_activity_layout);
    }

    private void wechatLogin() {
        loginToWeixin();
        finish();
    }

    public void loginToWeixin() {
        Bundle bundle = new Bundle();
        Intent to = new Intent(this, WxEntryProxyActivity.class);
        // The source extra is forwarded so the WeChat flow gets the same value this activity
        // received.
        bundle.putString(KEY_SOURCE, mSource);
        to.putExtras(bundle);
        startActivity(to);
    }

    private void qqLogin() {
        QqLoginManager loginManager = QqLoginManager.getInstance();
        loginManager.initPlatform();
        loginManager.login();
    }

    private void sinaLogin() {
        loginToSinaWeibo();
    }

    private void loginToSinaWeibo() {
        // WeiboAuth takes the app key, the redirect URL and the scope "all". SsoHandler.authorize
        // then starts the flow and reports to WeiboLoginListener.
        mWeiboAuth = new WeiboAuth(this, "YOUR_WEIBO_APP_KEY", "https://api.weibo.com/oauth2/default.html",
                "all");
        mSsoHandler = new SsoHandler(this, mWeiboAuth);
        mSsoHandler.authorize(new WeiboLoginListener());
    }

    class WeiboLoginListener implements WeiboAuthListener {

        @Override
        public void onComplete(Bundle values) {
            // 从 Bundle 中解析 Token
            mAccessToken = Oauth2AccessToken.parseAccessToken(values);
            // Only a valid session stores the token, posts the event and starts sign-in with the
            // uid as the open id.
            if (mAccessToken.isSessionValid()) {
                updateTokenView(false);
                LoginTokenStore.writeAccessToken(LoginActivity.this, mAccessToken);

                String openId = mAccessToken.getUid();
                String token = mAccessToken.getToken();

                // send message to dispatch current event
                RxBus.getInstance().post(new SourceEvent(4160));
                SignInManager.getInstance().signIn(openId, token, "weibo", null);
            } else {
                String code = values.getString("code");
                String message = "失败";
                if (!TextUtils.isEmpty(code)) {
                    message = message + "\nObtained the code: " + code;
                }
            }
            // Finishes whether or not the session was valid.
            finish();
        }

        @Override
        public void onCancel() {
            // A cancel posts a different SourceEvent than success does, then closes the activity.
            RxBus.getInstance().post(new SourceEvent(4145));
            finish();
        }

        @Override
        public void onWeiboException(WeiboException e) {
            // An error closes the activity without posting any event.
            finish();
        }
    }

    private void updateTokenView(boolean hasExisted) {
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Passes the result on so the SSO flow can complete and call WeiboLoginListener.
        // mSsoHandler is set only on the Weibo path.
        if (mSsoHandler != null) {
            mSsoHandler.authorizeCallBack(requestCode, resultCode, data);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The analytics calls in onResume and onPause are paired so the agent can time this
        // screen.
        MobclickAgent.onResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }
}
