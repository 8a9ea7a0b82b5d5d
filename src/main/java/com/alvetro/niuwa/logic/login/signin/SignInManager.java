/*
 * Runs account network calls (WeChat bind, WeChat upgrade, WeChat sign-in, logout and credential
 * sign-in) through one process-wide instance, and reports each outcome by posting a numeric
 * SourceEvent on RxBus. Every request runs on the io scheduler and delivers its callbacks on the
 * Android main thread. Each is added to the composite in the subscription field after
 * refreshSubscription renews it. Only signIn also reports to a caller, through a weakly held
 * SignInListener; on success it stores credentials with UserInfoManager, sets analytics
 * properties, logs a sign-up or sign-in event and resubscribes push topics.
 */
package com.alvetro.niuwa.logic.login.signin;

import android.text.TextUtils;

import com.alvetro.niuwa.AppContext;
import com.alvetro.niuwa.common.util.RxUtils;
import com.alvetro.niuwa.common.util.SystemUtils;
import com.alvetro.niuwa.logic.analytics.AnalyticsTracker;
import com.alvetro.niuwa.logic.bus.RxBus;
import com.alvetro.niuwa.logic.bus.event.SourceEvent;
import com.alvetro.niuwa.logic.login.LoginConstants;
import com.alvetro.niuwa.logic.login.UserInfoManager;
import com.alvetro.niuwa.logic.login.push.JlglPushManager;
import com.alvetro.niuwa.logic.network.ApiClient;
import com.alvetro.niuwa.logic.network.JsonHelper;
import com.alvetro.niuwa.logic.network.body.JsonRequestBodies;
import com.alvetro.niuwa.logic.network.http.entity.ServerErrorEntity;
import com.alvetro.niuwa.logic.network.json.BindWeChat;
import com.alvetro.niuwa.logic.network.json.UpgradeWeChat;
import com.alvetro.niuwa.logic.network.json.UserInfoTemplate;
import com.umeng.analytics.MobclickAgent;

import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.Map;

import okhttp3.RequestBody;

import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;
import rx.subscriptions.CompositeSubscription;

/**
 * 登录行为
 */
public class SignInManager {

    private static final String TAG = SignInManager.class.getSimpleName();

    /**
     * Held weakly so a pending request does not keep the caller alive. Each signIn call overwrites
     * it, so only the most recent caller is notified.
     */
    private WeakReference<SignInListener> listenerRef;
    /**
     * Shared by all five request methods. signIn's completion and error paths hand it to
     * RxUtils.unsubscribeSafely.
     */
    private CompositeSubscription subscription;

    /**
     * Holder idiom: the instance is created when getInstance first touches this class, and JVM
     * class initialization makes that creation happen once even across threads.
     */
    private static class SingletonHolder {
        public static SignInManager INSTANCE = new SignInManager();
    }

    public static SignInManager getInstance() {
        return SingletonHolder.INSTANCE;
    }

    private SignInManager() {
    }

    /**
     * Lets RxUtils.ensureSubscriber decide whether the current composite can be reused, stores its
     * result back into the field and returns it. Request methods therefore add to the returned
     * value rather than reading the field directly.
     */
    private CompositeSubscription refreshSubscription() {
        subscription = RxUtils.ensureSubscriber(subscription);
        return subscription;
    }

    /**
     * Serializes the code into a BindWeChat JSON body and posts it. The outcome goes to RxBus as
     * 4117 or 4118, and the bound flag is mirrored in UserInfoManager.
     */
    public void bindWeChat(String code) {
        BindWeChat req = new BindWeChat(code);
        String json = JsonHelper.toJson(req);
        RequestBody body = JsonRequestBodies.toJsonBody(json);
        refreshSubscription()
                .add(ApiClient.getInstance().apiService().bindWeChat(body)
                        .subscribeOn(Schedulers.io())
                        .unsubscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(new Subscriber<Void>() {
                            // The bind call emits no body, so success is judged on completion:
                            // post 4117 and mark WeChat as bound. onError is the only other path,
                            // and it posts 4118 and clears the flag.
                            @Override
                            public void onCompleted() {
                                RxBus.getInstance().post(new SourceEvent(4117));
                                UserInfoManager.getInstance().setWechatBind(true);
                            }

                            @Override
                            public void onError(Throwable e) {
                                RxBus.getInstance().post(new SourceEvent(4118));
                                UserInfoManager.getInstance().setWechatBind(false);
                            }

                            @Override
                            public void onNext(Void v) {

                            }
                        }));
    }

    /**
     * Sends the code with mode "upgrade". Unlike bindWeChat, success is taken from the emitted
     * UserInfoTemplate in onNext, and onCompleted does nothing. The returned template is not
     * stored.
     */
    public void upgradeWeChat(String code) {
        UpgradeWeChat req = new UpgradeWeChat(code, "upgrade");
        String json = JsonHelper.toJson(req);
        RequestBody body = JsonRequestBodies.toJsonBody(json);
        refreshSubscription()
                .add(ApiClient.getInstance().apiService().upgradeWeChat(body)
                        .subscribeOn(Schedulers.io())
                        .unsubscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(new Subscriber<UserInfoTemplate>() {
                            @Override
                            public void onCompleted() {

                            }

                            // Same failure reaction as bindWeChat: post 4118 and mark WeChat as
                            // unbound.
                            @Override
                            public void onError(Throwable e) {
                                RxBus.getInstance().post(new SourceEvent(4118));
                                UserInfoManager.getInstance().setWechatBind(false);
                            }

                            @Override
                            public void onNext(UserInfoTemplate userInfoTemplate) {
                                RxBus.getInstance().post(new SourceEvent(4117));
                                UserInfoManager.getInstance().setWechatBind(true);
                            }
                        }));
    }

    /**
     * Reuses the upgradeWeChat endpoint with mode "signin". Success stores the returned account
     * and posts 4151; failure only posts 4152 and leaves UserInfoManager untouched.
     */
    public void signInWeChat(String code) {
        UpgradeWeChat req = new UpgradeWeChat(code, "signin");
        String json = JsonHelper.toJson(req);
        RequestBody body = JsonRequestBodies.toJsonBody(json);
        refreshSubscription()
                .add(ApiClient.getInstance().apiService().upgradeWeChat(body)
                        .subscribeOn(Schedulers.io())
                        .unsubscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(new Subscriber<UserInfoTemplate>() {
                            @Override
                            public void onCompleted() {

                            }

                            @Override
                            public void onError(Throwable e) {
                                RxBus.getInstance().post(new SourceEvent(4152));
                            }

                            @Override
                            public void onNext(UserInfoTemplate userInfoTemplate) {
                                // The account is stored before 4151 is posted, so handlers of that
                                // event already see the updated user info.
                                UserInfoManager.getInstance().updateUserInfo(userInfoTemplate);
                                RxBus.getInstance().post(new SourceEvent(4151));
                            }
                        }));
    }


    /**
     * Calls the logout endpoint and posts 4119 on completion or 4120 on error. No local user state
     * is changed here.
     */
    public void logout() {
        refreshSubscription()
                .add(ApiClient.getInstance().apiService().logout()
                        .subscribeOn(Schedulers.io())
                        .unsubscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(new Subscriber<Void>() {
                            @Override
                            public void onCompleted() {
                                RxBus.getInstance().post(new SourceEvent(4119));
                            }

                            @Override
                            public void onError(Throwable e) {
                                RxBus.getInstance().post(new SourceEvent(4120));
                            }

                            @Override
                            public void onNext(Void v) {

                            }
                        }));
    }


    /**
     * Requests tokens for the given user, secret and login type. The listener is stored weakly
     * before the request starts, so both callbacks below read the listener of this call unless
     * another signIn replaces it first.
     */
    public void signIn(String _u, final String _p, final String type, SignInListener signInListener) {
        listenerRef = new WeakReference<>(signInListener);

        refreshSubscription()
                .add(ApiClient.getInstance().apiService().fetchUserTokens(_u, _p, type)
                        .subscribeOn(Schedulers.io())
                        .unsubscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(new Subscriber<UserInfoTemplate>() {
                            @Override
                            public void onCompleted() {
                                // On completion the shared composite goes to
                                // RxUtils.unsubscribeSafely, the same cleanup the error path ends
                                // with.
                                RxUtils.unsubscribeSafely(subscription);
                            }

                            @Override
                            public void onError(Throwable e) {
                                // The listener gets the server's msg when parseServerError can
                                // extract one, otherwise an empty string. Event 4098 is posted
                                // whether or not a listener is still alive.
                                if (hasListener()) {
                                    ServerErrorEntity rsp = ApiClient.getInstance().parseServerError(e);
                                    if (rsp != null) {
                                        listenerRef.get().onSignInFailed(rsp.msg);
                                    } else {
                                        listenerRef.get().onSignInFailed("");
                                    }
                                }

                                RxBus.getInstance().post(new SourceEvent(4098));
                                RxUtils.unsubscribeSafely(subscription);
                            }

                            @Override
                            public void onNext(UserInfoTemplate userInfo) {
                                // A null response is treated like a failure event (4098) but
                                // returns early: nothing is stored, and the listener is not
                                // called.
                                if (userInfo == null) {
                                    RxBus.getInstance().post(new SourceEvent(4098));
                                    return;
                                }

                                // 处理第三方微信，返回的密码会变为access_token
                                if (type == null ||
                                        !type.equalsIgnoreCase(LoginConstants.LoginChannels.WECHAT_CODE)) {
                                    // Any type other than WECHAT_CODE (compared ignoring case,
                                    // null included) keeps the caller's secret and type. For
                                    // WECHAT_CODE the stored secret becomes the returned
                                    // access_token and the stored type becomes WECHAT_TOKEN, so
                                    // later logins reuse the token rather than the one-time code.
                                    userInfo.data.userInfoSegP = _p;
                                    userInfo.data.userInfoSegType = type;
                                } else {
                                    userInfo.data.userInfoSegP = userInfo.data.access_token;
                                    userInfo.data.userInfoSegType = LoginConstants.LoginChannels.WECHAT_TOKEN;
                                }
                                // Stored before any analytics or listener call, so everything
                                // after sees the new account.
                                UserInfoManager.getInstance().updateUserInfo(userInfo);

                                // 打点处理
                                String trackValue = "";
                                // Checks run in order and the first match wins: a typ such as
                                // "wechat_mobile" is tracked as "WeChat". These first five checks
                                // are case-sensitive. If nothing matches, trackValue stays empty
                                // and no Account property is set.
                                if (userInfo.data.typ.contains("wechat")) {
                                    trackValue = "WeChat";
                                    AnalyticsTracker.getInstance().setProperty("Account", "Weixin");
                                } else if (userInfo.data.typ.contains("weibo")) {
                                    trackValue = "Weibo";
                                    AnalyticsTracker.getInstance().setProperty("Account", "Weibo");
                                } else if (userInfo.data.typ.contains("qq")) {
                                    trackValue = "QQ";
                                    AnalyticsTracker.getInstance().setProperty("Account", "QQ");
                                } else if (userInfo.data.typ.contains("email")) {
                                    trackValue = "Email";
                                    AnalyticsTracker.getInstance().setProperty("Account", "Email");
                                } else if (userInfo.data.typ.contains("mobile")) {
                                    trackValue = "Mobile";
                                    AnalyticsTracker.getInstance().setProperty("Account", "Mobile");
                                } else if (userInfo.data.typ.toLowerCase().contains("guest")) {
                                    trackValue = "Guest";
                                    AnalyticsTracker.getInstance().setProperty("Account", trackValue);
                                } else if (userInfo.data.typ.toLowerCase().contains(LoginConstants.LoginChannels.MOBILE_CODE)) {
                                    trackValue = LoginConstants.LoginChannels.MOBILE_CODE;
                                    AnalyticsTracker.getInstance().setProperty("Account", trackValue);
                                }

                                // isNew picks "Sign Up" over "Sign In". Either event goes both to
                                // MobclickAgent and to AnalyticsTracker with the same Type value,
                                // and is skipped when trackValue is empty.
                                if (userInfo.data.isNew) {
                                    if (!TextUtils.isEmpty(trackValue)) {
                                        Map<String, String> map = new HashMap<>();
                                        map.put("Type", trackValue);
                                        MobclickAgent.onEvent(AppContext.getContext(), "Sign Up", map);

                                        Map<String, Object> prop = new HashMap<>();
                                        prop.put("Type", trackValue);
                                        AnalyticsTracker.getInstance().trackEvent("Sign Up", prop);
                                    }
                                } else {
                                    if (!TextUtils.isEmpty(trackValue)) {
                                        Map<String, String> map = new HashMap<>();
                                        map.put("Type", trackValue);
                                        MobclickAgent.onEvent(AppContext.getContext(), "Sign In", map);

                                        Map<String, Object> prop = new HashMap<>();
                                        prop.put("Type", trackValue);
                                        AnalyticsTracker.getInstance().trackEvent("Sign In", prop);
                                    }
                                }

                                // Listener success is reported after the user info is saved and
                                // analytics recorded, but before the push-type property, the 4097
                                // event and the topic resubscription.
                                if (hasListener()) {
                                    listenerRef.get().onSignInSuccess();
                                }

                                reportPushType();

                                RxBus.getInstance().post(new SourceEvent(4097));

                                // Runs last, after the new account has been stored.
                                JlglPushManager.resubscribeTopics();
                            }
                        }));
    }

    /**
     * Sets the "Push Type" property to "XM" on MIUI devices and "Jpush" on all others.
     */
    private void reportPushType() {
        if (SystemUtils.isMiui()) {
            AnalyticsTracker.getInstance().setProperty("Push Type", "XM");
        } else {
            AnalyticsTracker.getInstance().setProperty("Push Type", "Jpush");
        }
    }

    /**
     * True only when signIn has set a listener and it has not yet been garbage-collected.
     */
    private boolean hasListener() {
        return listenerRef != null && listenerRef.get() != null;
    }
}
