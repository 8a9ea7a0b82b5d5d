/*
 * Creates the user's first baby from a nickname and a birthday string during onboarding.
 * generateUserInfo first makes sure a user exists. When nobody is logged in it registers a guest
 * account and, once that returns, caches the account and calls requestAddBaby; otherwise it reuses
 * the stored user at once. requestAddBaby posts the baby to the server and reports success or
 * failure to the IBabyNickView. mUserInfoTemplate is shared state that checkBabyParent reads to
 * decide whether the returned baby belongs to the current user.
 */
package com.alvetro.niuwa.module.onboading.presenter;

import com.alvetro.niuwa.common.base.BasePresenter;
import com.alvetro.niuwa.common.util.DateUtils;
import com.alvetro.niuwa.common.util.build.SdkConfig;
import com.alvetro.niuwa.logic.analytics.AnalyticsTracker;
import com.alvetro.niuwa.logic.bus.RxBus;
import com.alvetro.niuwa.logic.bus.event.SourceEvent;
import com.alvetro.niuwa.logic.login.UserInfoManager;
import com.alvetro.niuwa.logic.network.ApiClient;
import com.alvetro.niuwa.logic.network.JsonHelper;
import com.alvetro.niuwa.logic.network.body.JsonRequestBodies;
import com.alvetro.niuwa.logic.network.http.entity.ServerErrorEntity;
import com.alvetro.niuwa.logic.network.json.NewBabyInfoTemplate;
import com.alvetro.niuwa.logic.network.json.UserInfoTemplate;
import com.alvetro.niuwa.module.onboading.view.IBabyNickView;
import com.alvetro.niuwa.services.SystemMsgService;

import okhttp3.RequestBody;

import rx.android.schedulers.AndroidSchedulers;
import rx.Subscriber;
import rx.schedulers.Schedulers;

public class BabyNickNamePresenter extends BasePresenter<IBabyNickView> {
    public static final String TAG = BabyNickNamePresenter.class.getSimpleName();

    /**
     * Inputs kept from the last generateUserInfo call, so the guest-account callback can pass them
     * on to requestAddBaby.
     */
    private String mNick;
    private String mBd;

    /**
     * The user the new baby should belong to. Either branch of generateUserInfo sets it before any
     * baby request is sent.
     */
    private UserInfoTemplate mUserInfoTemplate;

    public void generateUserInfo(String nick, String bd) {
        mNick = nick;
        mBd = bd;
        // The guest path needs a view for its subscription list. When no user is logged in but the
        // view is gone, the else branch runs, and requestAddBaby then sends nothing because
        // getUi() is null.
        if (!UserInfoManager.getInstance().isLoggedIn() && getUi() != null) {
            getUi().getSubscriptions()
                    .add(ApiClient.getInstance().apiService().putGuestUser()
                            .subscribeOn(Schedulers.io())
                            .unsubscribeOn(Schedulers.io())
                            .observeOn(AndroidSchedulers.mainThread())
                            .subscribe(new Subscriber<UserInfoTemplate>() {
                                @Override
                                public void onNext(UserInfoTemplate userInfoTemplate) {
                                    handleUserInfo(userInfoTemplate);
                                }

                                @Override
                                public void onCompleted() {
                                }

                                @Override
                                public void onError(Throwable e) {
                                    if (getUi() != null) {
                                        getUi().onFailed();
                                    }
                                }

                                public void handleUserInfo(UserInfoTemplate userInfoTemplate) {
                                    // The analytics channel property is set even when the server
                                    // returned a null template.
                                    reportAmplitude();
                                    mUserInfoTemplate = userInfoTemplate;
                                    // A null template leaves mUserInfoTemplate null and stops here
                                    // without any view callback.
                                    if (userInfoTemplate != null) {
                                        UserInfoManager.getInstance().updateUserInfo(userInfoTemplate);
                                        requestAddBaby(mNick, mBd);
                                    }
                                }
                            }));
        } else {
            mUserInfoTemplate = UserInfoManager.getInstance().getUserInfoTemplate();
            requestAddBaby(mNick, mBd);
        }
    }

    private void reportAmplitude() {
        AnalyticsTracker.getInstance().setProperty("Start Apk Channel", SdkConfig.PLATFORM);
    }

    private void requestAddBaby(String nick, String bd) {
        // The birthday is converted with DateUtils from the raw string before the view check.
        long longBirthday = DateUtils.parseSimpleDateToMillis(bd);
        if (getUi() != null) {
            if (nick == null) {
                nick = "";
            }
            // A null nickname becomes an empty string first, then newline characters are removed,
            // so a nickname typed as Mi, newline, a is sent as Mia.
            nick = nick.replace("\n", "");
            // Only the nickname and the birthday in millis are set; the two trailing fields are
            // sent as null.
            NewBabyInfoTemplate.PutBabyInfoTemplate template = new NewBabyInfoTemplate.PutBabyInfoTemplate(nick, longBirthday, null, null);
            String json = JsonHelper.toJson(template);
            RequestBody body = JsonRequestBodies.toJsonBody(json);
            getUi().getSubscriptions()
                    .add(ApiClient.getInstance().apiService().addBaby(body)
                            .subscribeOn(Schedulers.io())
                            .unsubscribeOn(Schedulers.io())
                            .observeOn(AndroidSchedulers.mainThread())
                            .subscribe(new Subscriber<UserInfoTemplate.BabyInfoDataTmp>() {
                                @Override
                                public void onNext(UserInfoTemplate.BabyInfoDataTmp babyInfoDataTmp) {
                                    handleBabyInfo(babyInfoDataTmp);
                                }

                                @Override
                                public void onCompleted() {
                                }

                                @Override
                                public void onError(Throwable e) {
                                    // The server's error text is shown when parseServerError can
                                    // extract it, and the view is told to fail either way.
                                    ServerErrorEntity rsp = ApiClient.getInstance().parseServerError(e);
                                    if (rsp != null) {
                                        SystemMsgService.show(rsp.msg);
                                    }
                                    if (getUi() != null) {
                                        getUi().generateGuestFailed();
                                    }
                                }

                                public void handleBabyInfo(UserInfoTemplate.BabyInfoDataTmp babyInfoDataTmp) {
                                    // A reply without a data object counts as a failure even
                                    // though the call itself succeeded.
                                    if (babyInfoDataTmp == null || babyInfoDataTmp.data == null) {
                                        if (getUi() != null) {
                                            SystemMsgService.show("添加宝贝失败请重试");
                                            getUi().generateGuestFailed();
                                        }
                                    } else {
                                        // The baby is cached locally only when its prt matches the
                                        // current user's _id. The 4103 event and the success
                                        // callback are sent regardless.
                                        if (checkBabyParent(babyInfoDataTmp)) {
                                            UserInfoManager.getInstance().addOrUpdateBaby(new UserInfoTemplate.BabyInfoData(babyInfoDataTmp.data._id, babyInfoDataTmp.data.nick, babyInfoDataTmp.data.bd, babyInfoDataTmp.data.prt, babyInfoDataTmp.data.ava, babyInfoDataTmp.data.gender), true);
                                        }
                                        RxBus.getInstance().post(new SourceEvent(4103));
                                        if (getUi() != null) {
                                            getUi().generateGuestSucceed();
                                        }
                                    }
                                }
                            }));
        }
    }

    /**
     * Returns false whenever the user template, its data, the reply or the reply's data is
     * missing. Otherwise it compares the user _id with the baby's prt using equals.
     */
    public boolean checkBabyParent(UserInfoTemplate.BabyInfoDataTmp babyInfoDataTmp) {
        if (mUserInfoTemplate != null
                && mUserInfoTemplate.data != null
                && babyInfoDataTmp != null
                && babyInfoDataTmp.data != null) {
            return mUserInfoTemplate.data._id.equals(babyInfoDataTmp.data.prt);
        }
        return false;
    }
}
