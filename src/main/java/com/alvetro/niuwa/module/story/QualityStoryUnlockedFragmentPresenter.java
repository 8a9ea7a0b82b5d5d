/*
 * Empty presenter that only binds BasePresenter to the unlock fragment's view.
 */
package com.alvetro.niuwa.module.story;

import com.alvetro.niuwa.common.base.BasePresenter;

public class QualityStoryUnlockedFragmentPresenter extends BasePresenter<QualityStoryUnlockedFragmentView> {
}
