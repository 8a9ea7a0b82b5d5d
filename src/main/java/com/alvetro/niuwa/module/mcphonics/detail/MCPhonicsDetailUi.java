/*
 * The interface through which MCPhonicsDetailPresenter delivers a loaded lesson, with a separate
 * method for reloads.
 */
package com.alvetro.niuwa.module.mcphonics.detail;

import com.alvetro.niuwa.common.base.BaseView;
import com.alvetro.niuwa.logic.network.json.Lessons;

/**
 * A lesson's detail screen as its presenter sees it: the first load, and each reload after a
 * sub-lesson ends.
 */
public interface MCPhonicsDetailUi extends BaseView {

    void showData(Lessons lesson);

    void onRefreshSuccess(Lessons lesson);
}
