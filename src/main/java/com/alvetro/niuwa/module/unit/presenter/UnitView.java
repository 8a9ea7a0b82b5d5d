/*
 * Defines what the unit presenter needs from its screen: a subscription holder for requests,
 * delivery of success and failure, the current indicator index, and hooks for reporting, refresh
 * and recommendations.
 */
package com.alvetro.niuwa.module.unit.presenter;

import com.alvetro.niuwa.logic.network.json.RecommendCoursePopTemplete;
import com.alvetro.niuwa.logic.network.json.UnitDataTemplate;

import rx.subscriptions.CompositeSubscription;

public interface UnitView {
    CompositeSubscription getSubscriptions();

    void onRequestDataSuccess(UnitDataTemplate unitData);

    void onRequestDataFail(String msg);

    void report(int courseIndex);

    int getCurrentIndicatorIndex();

    void addCourseFinishWatcher();

    boolean isFromRoadMapUnit();

    void refreshUnitDataSuccess();

    void onRecommendCourseSuccess(RecommendCoursePopTemplete recommendCourseTemplete);
}
