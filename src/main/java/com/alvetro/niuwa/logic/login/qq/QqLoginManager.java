/*
 * Handles QQ login through ShareSDK on a single shared instance. initPlatform must run first:
 * otherwise platform is null and login does nothing. login sets this object as the listener and
 * calls showUser, and the result arrives in one of the three callbacks. On success the token and
 * user id are read and passed to SignInManager with source "qq"; error and cancel post the same
 * RxBus event.
 */
package com.alvetro.niuwa.logic.login.qq;

import android.content.Context;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.tencent.qq.QQ;

import com.alvetro.niuwa.logic.bus.RxBus;
import com.alvetro.niuwa.logic.bus.event.SourceEvent;
import com.alvetro.niuwa.logic.login.signin.SignInManager;

import java.util.HashMap;

/**
 * <P>
 *     QQ登录管理类
 * </P>
 */
public class QqLoginManager implements PlatformActionListener {

    private static final String TAG = QqLoginManager.class.getSimpleName();

    private static QqLoginManager instance = new QqLoginManager();

    private QqLoginManager(){}

    public static final QqLoginManager getInstance() {
        synchronized (QqLoginManager.class) {
            if (instance == null) {
                instance = new QqLoginManager();
            }
            return instance;
        }
    }

    private Platform platform;

    private void authorizePlatform(Platform plat) {
        if (plat != null) {
            plat.setPlatformActionListener(this);
            plat.SSOSetting(false);
            plat.showUser(null);
        }
    }

    public void initPlatform() {
        platform = ShareSDK.getPlatform(QQ.NAME);
    }

    public void login() {
        authorizePlatform(platform);
    }

    public void logout(Context ctx) {
        if (null != platform) {
            // Passing true to removeAccount is the ShareSDK call that clears the stored QQ
            // authorisation; the ctx argument is not read.
            platform.removeAccount(true);
        }
    }

    @Override
    public void onComplete(Platform platform, int i, HashMap<String, Object> hashMap) {
        // Reads the token and user id from the platform field set by initPlatform, not from the
        // callback's platform argument.
        String accessToken = this.platform.getDb().getToken();
        String openid = this.platform.getDb().getUserId();
        // The event goes out on RxBus before signIn starts, and it differs from the one error and
        // cancel post.
        RxBus.getInstance().post(new SourceEvent(4160));
        SignInManager.getInstance().signIn(openid, accessToken, "qq", null);
    }

    @Override
    public void onError(Platform platform, int i, Throwable throwable) {
        RxBus.getInstance().post(new SourceEvent(4098));
    }

    @Override
    public void onCancel(Platform platform, int i) {
        RxBus.getInstance().post(new SourceEvent(4098));
    }
}
