/*
 * Receives WeChat callbacks for the app. On creation it registers the app ID with the WeChat API
 * and passes the launching intent to an event handler. For login responses, the returned state
 * decides between binding, guest upgrade or plain sign-in with the returned code, and SourceEvents
 * are posted on the bus. Failures post events chosen by whether the user cancelled and whether
 * someone is logged in. Subscribe-message responses go to WechatSubscribeManager after a
 * rapid-repeat check, and a request from WeChat to open the app starts the app's launcher
 * activity.
 */
package com.alvetro.niuwa.wxapi;

import android.content.Intent;
import android.os.Bundle;
import android.widget.Space;

import cn.sharesdk.wechat.utils.WXMediaMessage;
import cn.sharesdk.wechat.utils.WechatHandlerActivity;

import com.alvetro.niuwa.common.util.build.SdkConfig;
import com.alvetro.niuwa.common.util.xutils.ClickManager;
import com.alvetro.niuwa.logic.analytics.AnalyticsTracker;
import com.alvetro.niuwa.logic.bus.RxBus;
import com.alvetro.niuwa.logic.bus.event.SourceEvent;
import com.alvetro.niuwa.logic.login.UserInfoManager;
import com.alvetro.niuwa.logic.login.signin.SignInListener;
import com.alvetro.niuwa.logic.login.signin.SignInManager;
import com.alvetro.niuwa.logic.popup.WechatSubscribeManager;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelbiz.SubscribeMessage;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

public class WXEntryActivity extends WechatHandlerActivity {

    private static final String TAG = WXEntryActivity.class.getSimpleName();
    /**
     * SdkConfig.TEST_MODE selects the app ID; WxEntryProxyActivity reads this same constant, so
     * requests and responses use one ID.
     */
    public static final String WEI_XIN_LOGIN_APP_ID = SdkConfig.TEST_MODE ? "YOUR_WECHAT_TEST_APP_ID" : "YOUR_WECHAT_APP_ID";
    private IWXAPI api;
    /**
     * Compared with BaseResp.errCode: 0 is success and -2 is user cancel.
     */
    public static final int ERR_USER_CANCEL = -2;
    public static final int ERR_OK = 0;
    /**
     * Used to skip subscribe responses that arrive in quick succession.
     */
    private ClickManager mClickManager = new ClickManager();

    /**
     * Only onResp acts; incoming requests are ignored.
     */
    public IWXAPIEventHandler mIWXAPIEventHandler = new IWXAPIEventHandler() {
        @Override
        public void onReq(BaseReq baseReq) {
        }

        @Override
        public void onResp(BaseResp baseResp) {
            if (baseResp != null) {
                if (baseResp instanceof SendAuth.Resp) {
                    if (ERR_OK == baseResp.errCode) {
                        String code = ((SendAuth.Resp) baseResp).code;
                        String state = ((SendAuth.Resp) baseResp).state;
                        AnalyticsTracker.getInstance().trackEvent("Wei Xin Connected Success");
                        // The state that WxEntryProxyActivity set from its source extra comes back
                        // here. For example, "bind_weichat" (compared ignoring case) binds the
                        // code, while an unmatched or null state, such as "login", falls through
                        // to the generic sign-in.
                        if (WxLoginStates.STATE_BIND_WECHAT.equalsIgnoreCase(state)) {
                            SignInManager.getInstance().bindWeChat(code);
                        } else if (WxLoginStates.STATE_GUEST_UPGRADE_WECHAT.equals(state)) {
                            SignInManager.getInstance().upgradeWeChat(code);
                        } else if (WxLoginStates.STATE_GUEST_UPGRADE_WECHAT_WITH_LOGIN.equals(state)) {
                            RxBus.getInstance().post(new SourceEvent(4160));
                            SignInManager.getInstance().signInWeChat(code);
                        } else {
                            RxBus.getInstance().post(new SourceEvent(4160));
                            String channelType = "wechat";
                            // Only this branch finishes the activity, which happens when either
                            // listener callback fires.
                            SignInManager.getInstance().signIn(channelType, code, "wechatcode", new SignInListener() {
                                @Override
                                public void onSignInSuccess() {
                                    finish();
                                }

                                @Override
                                public void onSignInFailed(String error) {
                                    finish();
                                }
                            });
                        }
                    } else {
                        // A cancel posts 4145, and the logged-in check below still posts 4118 or
                        // 4098, so a cancelled login sends two events.
                        if (baseResp.errCode == ERR_USER_CANCEL) {
                            RxBus.getInstance().post(new SourceEvent(4145));
                        }
                        if (UserInfoManager.getInstance().isLoggedIn()) {
                            RxBus.getInstance().post(new SourceEvent(4118));
                        } else {
                            RxBus.getInstance().post(new SourceEvent(4098));
                        }
                    }
                } else if (baseResp instanceof SubscribeMessage.Resp) {
                    // Returns early and drops the response when isFastClick reports that it
                    // followed the previous one too closely.
                    if (mClickManager.isFastClick()) {
                        return;
                    }

                    // Subscribe responses that did not succeed are ignored; among successes, only
                    // the actions "confirm" and "cancel" are handled.
                    if (baseResp.errCode == ERR_OK) {
                        SubscribeMessage.Resp subscribeMsgResp = (SubscribeMessage.Resp) baseResp;
                        if (subscribeMsgResp.action.equals("confirm")) {
                            WechatSubscribeManager.getInstance().handleSubscribeSuccess(subscribeMsgResp);
                        } else if (subscribeMsgResp.action.equals("cancel")) {
                            WechatSubscribeManager.getInstance().handleSubscribeDismiss(subscribeMsgResp);
                        }
                    }
                }
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A blank Space is the whole layout, since the activity only relays callbacks.
        setContentView(new Space(this));

        api = WXAPIFactory.createWXAPI(this, WEI_XIN_LOGIN_APP_ID, false);
        // The app must be registered before handleIntent so that the response is accepted for this
        // ID.
        api.registerApp(WEI_XIN_LOGIN_APP_ID);
        // Note: this may trigger weChat resp
        api.handleIntent(getIntent(), mIWXAPIEventHandler);
    }

    /**
     * Passes only to the superclass; the new intent is not handed to the WeChat API here.
     */
    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
    }

    @Override
    public void onGetMessageFromWXReq(WXMediaMessage msg) {
        //从微信启动app
        Intent iLaunchMyself = getPackageManager().getLaunchIntentForPackage(getPackageName());
        // Starts the app's own launcher activity, found through the package manager by package
        // name.
        startActivity(iLaunchMyself);
    }

    /**
     * Showing a message sent from WeChat does nothing.
     */
    @Override
    public void onShowMessageFromWXReq(WXMediaMessage msg) {
    }

}
