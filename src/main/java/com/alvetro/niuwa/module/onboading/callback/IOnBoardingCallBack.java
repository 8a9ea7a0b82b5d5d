/*
 * Host contract letting onboarding fragments swap screens or exit, flagged by login.
 */
package com.alvetro.niuwa.module.onboading.callback;

import android.support.v4.app.Fragment;

public interface IOnBoardingCallBack {

    void switchContent(Fragment fragment);

    void exitDirectly(boolean isLogin);

}
