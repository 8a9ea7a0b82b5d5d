package com.alvetro.niuwa.module.qualitycourse;

import com.alvetro.niuwa.common.base.BasePresenter;

/**
 * 互动课Presenter
 */
public class InteractPresenter extends BasePresenter<InteractView> {
}
