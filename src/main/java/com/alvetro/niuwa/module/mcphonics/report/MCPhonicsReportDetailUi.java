/*
 * Contract for a view that renders the list of lesson report detail entries delivered by the
 * detail presenter.
 */
package com.alvetro.niuwa.module.mcphonics.report;

import com.alvetro.niuwa.common.base.BaseView;
import com.alvetro.niuwa.logic.network.json.LessonReportDetailTemplate;

import java.util.List;

public interface MCPhonicsReportDetailUi extends BaseView {
    void showData(List<LessonReportDetailTemplate.DataBean> dataBeanList);
}
