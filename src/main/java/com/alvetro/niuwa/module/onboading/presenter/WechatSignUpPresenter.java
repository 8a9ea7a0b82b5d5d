package com.alvetro.niuwa.module.onboading.presenter;

import com.alvetro.niuwa.common.base.BasePresenter;
import com.alvetro.niuwa.module.onboading.view.WechatSignUpView;

/**
 * The WeChat sign-up step sends no request of its own: the sign-in runs through LoginActivity and
 * comes back on the bus.
 */
public class WechatSignUpPresenter extends BasePresenter<WechatSignUpView> {
}
