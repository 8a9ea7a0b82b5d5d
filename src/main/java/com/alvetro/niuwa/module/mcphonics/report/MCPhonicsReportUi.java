/*
 * View contract that receives a single lesson report data object from the report presenter.
 */
package com.alvetro.niuwa.module.mcphonics.report;

import com.alvetro.niuwa.common.base.BaseView;
import com.alvetro.niuwa.logic.network.json.LessonReportTemplate;

public interface MCPhonicsReportUi extends BaseView {

    void showData(LessonReportTemplate.DataBean data);
}
