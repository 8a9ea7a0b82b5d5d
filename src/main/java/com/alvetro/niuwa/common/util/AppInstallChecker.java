/*
 * Checks whether certain apps are installed by looking up their package names through the
 * PackageManager of the context held by AppContext. One shared instance is created when the class
 * loads. Each public check passes a fixed package name to isPackageInstalled, and one check
 * accepts either of two package names.
 */
package com.alvetro.niuwa.common.util;

import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import com.alvetro.niuwa.AppContext;

/**
 * 监测app是否是安装
 */
public class AppInstallChecker {
    private static final String TAG = AppInstallChecker.class.getSimpleName();
    private static AppInstallChecker instance = new AppInstallChecker();

    private AppInstallChecker() {
    }

    public static AppInstallChecker getInstance() {
        if (null == instance) {
            instance = new AppInstallChecker();
        }
        return instance;
    }

    private static final String WECHAT_PACKAGE = "com.tencent.mm";

    private static final String QQ_PACKAGE = "com.tencent.mobileqq";

    private static final String WEIBO_PACKAGE = "com.sina.weibo";

    private static final String WEIBO_G3_PACKAGE = "com.sina.weibog3";

    private static final String ALIPAY_PACKAGE = "com.eg.android.AlipayGphone";

    /**
     * 判断qq是否安装
     */
    public boolean isQqInstalled() {
        return isPackageInstalled(QQ_PACKAGE);
    }

    /**
     * 判断微信是否安装
     */
    public boolean isWeChatInstalled() {
        return isPackageInstalled(WECHAT_PACKAGE);
    }

    /**
     * 判断支付宝是否安装
     */
    public boolean isAlipayInstalled() {
        return isPackageInstalled(ALIPAY_PACKAGE);
    }

    /**
     * 判断微博是否安装
     */
    public boolean isWeiboInstalled() {
        // True if either package name resolves; the second lookup runs only when the first one
        // fails.
        if (isPackageInstalled(WEIBO_PACKAGE) || isPackageInstalled(WEIBO_G3_PACKAGE)) {
            return true;
        }
        return false;
    }

    /**
     * getPackageInfo with flags 0 asks for no extra details. A package it cannot find throws
     * NameNotFoundException, which is caught, so packageInfo stays null and the result is false.
     * On Android 11 and later only packages visible to this app can be found.
     */
    private boolean isPackageInstalled(String packageName) {
        PackageInfo packageInfo = null;
        try {
            packageInfo = AppContext.getContext().getPackageManager()
                    .getPackageInfo(packageName, 0);
        } catch (PackageManager.NameNotFoundException e) {
        }
        if (packageInfo == null) {
            return false;
        } else {
            return true;
        }
    }
}
