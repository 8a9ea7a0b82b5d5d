/*
 * Presenter typed to KeepAddressActivityView, adding nothing to BasePresenter.
 */
package com.alvetro.niuwa.module.story;

import com.alvetro.niuwa.common.base.BasePresenter;

public class KeepAddressPresenter extends BasePresenter<KeepAddressActivityView> {}
