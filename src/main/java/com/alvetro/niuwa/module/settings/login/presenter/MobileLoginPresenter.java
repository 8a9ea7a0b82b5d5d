/*
 * Empty presenter for MobileLoginView that adds nothing to BasePresenter.
 */
package com.alvetro.niuwa.module.settings.login.presenter;

import com.alvetro.niuwa.common.base.BasePresenter;
import com.alvetro.niuwa.module.settings.login.view.MobileLoginView;

public class MobileLoginPresenter extends BasePresenter<MobileLoginView> {
}
