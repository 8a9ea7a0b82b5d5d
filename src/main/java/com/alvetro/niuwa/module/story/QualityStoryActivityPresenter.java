/*
 * Presenter typed to QualityStoryActivityView, adding nothing to BasePresenter.
 */
package com.alvetro.niuwa.module.story;

import com.alvetro.niuwa.common.base.BasePresenter;

public class QualityStoryActivityPresenter extends BasePresenter<QualityStoryActivityView> {}
