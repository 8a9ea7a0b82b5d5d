/*
 * Presenter for the paid story page. It adds nothing to BasePresenter beyond binding it to
 * QualityStoryActivityView.
 */
package com.alvetro.niuwa.module.story;

import com.alvetro.niuwa.common.base.BasePresenter;

public class QualityStoryPayPagePresenter extends BasePresenter<QualityStoryActivityView>{
}
