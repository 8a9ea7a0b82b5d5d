package com.alvetro.niuwa.module.onboading.view;

import com.alvetro.niuwa.common.base.BaseView;

/**
 * WeChat sign-up step, as its presenter sees it.
 */
public interface WechatSignUpView extends BaseView {
}
