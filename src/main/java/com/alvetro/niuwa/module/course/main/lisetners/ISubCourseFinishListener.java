package com.alvetro.niuwa.module.course.main.lisetners;

import com.alvetro.niuwa.logic.network.json.UnitDataTemplate;

/**
 * Description:  interface处理 课后测评和授课内容（也包括复习等课程）结束后的逻辑。
 */

public interface ISubCourseFinishListener {
    /**
     * 一节授课内容结束后的跳转逻辑
     *
     * @param summaryUnitInfo 结算界面的单元信息
     * @param preActionUrl    点击Review和点击Pretest之后的跳转URL
     * @param demoActionUrl   点击消息内容按钮后的跳转URL
     */
    void onSubCourseFinished(UnitDataTemplate summaryUnitInfo, String preActionUrl, String demoActionUrl);
}
