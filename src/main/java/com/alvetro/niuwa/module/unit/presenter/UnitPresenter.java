/*
 * Fetches unit data for a course screen, hands it to a UnitView, and sends lesson and unlock
 * analytics events. Each request runs on an IO thread, delivers on the main thread and is added to
 * the view's CompositeSubscription. The view is held weakly, so every callback re-checks it before
 * use. refreshUnitData differs from requestUnitData in two ways: it first shows unlock messages
 * through processToast, and it can also call refreshUnitDataSuccess.
 */
package com.alvetro.niuwa.module.unit.presenter;

import android.text.TextUtils;

import com.alvetro.niuwa.common.util.AgeUtil;
import com.alvetro.niuwa.logic.analytics.AnalyticsTracker;
import com.alvetro.niuwa.logic.login.UserInfoManager;
import com.alvetro.niuwa.logic.network.ApiClient;
import com.alvetro.niuwa.logic.network.json.RecommendCoursePopTemplete;
import com.alvetro.niuwa.logic.network.json.UnitDataTemplate;
import com.alvetro.niuwa.services.SystemMsgService;

import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.Map;

import rx.android.schedulers.AndroidSchedulers;
import rx.Subscriber;
import rx.schedulers.Schedulers;

public class UnitPresenter {
    private static final String TAG = UnitPresenter.class.getSimpleName();

    /**
     * Weak so the presenter does not keep the view alive; get() may return null once the view is
     * collected, which each callback tests.
     */
    private WeakReference<UnitView> mUnitView;

    public UnitPresenter(UnitView unitView) {
        mUnitView = new WeakReference<>(unitView);
    }

    public void requestUnitData(final String bid, final String unitId, final String courseId) {
        // Nothing is requested when the view is gone, bid is empty, or both unitId and courseId
        // are empty; either one of the two ids is enough.
        if (mUnitView == null || mUnitView.get() == null ||
                TextUtils.isEmpty(bid) ||
                (TextUtils.isEmpty(unitId) && TextUtils.isEmpty(courseId))) {
            return;
        }

        // Adding to the view's CompositeSubscription lets the view cancel the request, and
        // observing on the main thread keeps every view call on the UI thread.
        mUnitView.get().getSubscriptions().add(ApiClient.getInstance().apiService()
                .getUnitData(bid, unitId, courseId)
                .subscribeOn(Schedulers.io())
                .unsubscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(
                        new Subscriber() {
                            @Override
                            public void onNext(Object o) {
                                handleUnitData((UnitDataTemplate) o);
                            }

                            // The finish watcher is added before the data is delivered; a null
                            // response or a collected view drops the result without any callback.
                            private void handleUnitData(UnitDataTemplate unitData) {
                                if (unitData != null && mUnitView.get() != null) {
                                    mUnitView.get().addCourseFinishWatcher();
                                    mUnitView.get().onRequestDataSuccess(unitData);
                                    // courseIndex becomes -1 when the payload has no data block,
                                    // so report fires only for a real index of 0; for example,
                                    // courseindex 2 gives no report.
                                    int courseIndex = unitData.data != null ? unitData.data.courseindex : -1;
                                    if (courseIndex == 0) {
                                        mUnitView.get().report(courseIndex);
                                    }
                                }
                            }

                            @Override
                            public void onCompleted() {

                            }

                            @Override
                            public void onError(Throwable e) {
                                if (mUnitView.get() != null) {
                                    // Failures reach the view with an empty message; the throwable
                                    // itself is not passed on.
                                    mUnitView.get().onRequestDataFail("");
                                }
                            }
                        }
                ));
    }

    /**
     * Sends the same request as requestUnitData, but on success it may show unlock messages first,
     * and with openCourseReport it calls refreshUnitDataSuccess after onRequestDataSuccess. Unlike
     * requestUnitData, it never calls report.
     */
    public void refreshUnitData(final String bid, final String unitId, final String courseId, final boolean openCourseReport, final boolean showToastFlag, final boolean isClick) {
        if (mUnitView == null || mUnitView.get() == null ||
                TextUtils.isEmpty(bid) ||
                (TextUtils.isEmpty(unitId) && TextUtils.isEmpty(courseId))) {
            return;
        }

        mUnitView.get().getSubscriptions().add(ApiClient.getInstance().apiService()
                .getUnitData(bid, unitId, courseId)
                .subscribeOn(Schedulers.io())
                .unsubscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(
                        new Subscriber() {
                            @Override
                            public void onNext(Object o) {
                                handleUnitData((UnitDataTemplate) o);
                            }

                            private void handleUnitData(UnitDataTemplate unitData) {
                                if (unitData != null && mUnitView.get() != null) {
                                    // processToast runs before the view receives the new data, and
                                    // it picks the course by the view's current indicator index.
                                    processToast(unitData, showToastFlag, isClick);
                                    mUnitView.get().addCourseFinishWatcher();
                                    mUnitView.get().onRequestDataSuccess(unitData);
                                    if (openCourseReport) {
                                        mUnitView.get().refreshUnitDataSuccess();
                                    }
                                }
                            }

                            @Override
                            public void onCompleted() {

                            }

                            @Override
                            public void onError(Throwable e) {
                                if (mUnitView.get() != null) {
                                    mUnitView.get().onRequestDataFail("");
                                }
                            }
                        }
                ));
    }

    /**
     * Shows nothing unless showToastFlag is set. It checks the course at the view's current
     * indicator index: an available course logs the unlock event and shows one message, and on a
     * click a locked course shows a different message instead. Any exception, such as an index
     * beyond the course list, is swallowed, so the caller still goes on to deliver the data.
     */
    private void processToast(UnitDataTemplate templateData, boolean showToastFlag, boolean isClick) {
        try {
            if (showToastFlag) {
                if (isClick) {
                    if (templateData != null && templateData.data != null && templateData.data.hasCourse()) {
                        UnitDataTemplate.CourseData courseData = templateData.data.courses.get(mUnitView.get().getCurrentIndicatorIndex());
                        if (courseData.isAvailable()) {
                            reportWeixinUnlockSuccess(courseData._id);
                            SystemMsgService.show("\u89e3\u9501\u6210\u529f");
                        } else if (courseData.isLocked()) {
                            SystemMsgService.show("\u89e3\u9501\u5931\u8d25,\u8bf7\u6309\u7167\u6559\u7a0b\u89e3\u9501");
                        }
                    }
                } else {
                    if (templateData != null && templateData.data != null && templateData.data.hasCourse()) {
                        UnitDataTemplate.CourseData courseData = templateData.data.courses.get(mUnitView.get().getCurrentIndicatorIndex());
                        if (courseData.isAvailable()) {
                            reportWeixinUnlockSuccess(courseData._id);
                            SystemMsgService.show("\u89e3\u9501\u6210\u529f");
                        }
                    }
                }
            }
        } catch (Exception e) {
        }
    }

    /**
     * Logs an unlock analytics event keyed by the course id.
     */
    private void reportWeixinUnlockSuccess(String id){
        Map<String,Object> map = new HashMap<>();
        map.put("ID", id);
        AnalyticsTracker.getInstance().trackEvent("Wei Xin Unlock Success",map);
    }


    /**
     * Builds a Lesson View event for the course at curIndex. The ID and Category lookups skip only
     * an out-of-range index and leave those keys absent, while the status lookup skips any
     * exception.
     */
    public void reportLessonViewAmplitude(UnitDataTemplate data, int curIndex) {
        if(data.data != null) {
            Map<String,Object> mapAmp = new HashMap<>();
            mapAmp.put("Unit ID", data.data._id);
            try {
                mapAmp.put("ID", data.data.courses.get(curIndex)._id);
            } catch (IndexOutOfBoundsException e){
            }
            String s=null;
            try {
                s = data.data.courses.get(curIndex).status;
            } catch (Exception e){
            }
            // A missing status becomes empty and matches no branch, so the State key is left out.
            if (s == null) s = "";
            // Status maps to State case-insensitively: locked to locked, available or unavailable
            // to current, and completed to completed; for example, AVAILABLE gives current.
            if (s.equalsIgnoreCase("locked")) {
                mapAmp.put("State","locked");
            } else if (s.equalsIgnoreCase("available") || s.equalsIgnoreCase("unavailable")) {
                mapAmp.put("State","current");
            } else if (s.equalsIgnoreCase("completed")) {
                mapAmp.put("State","completed");
            }
            // Age is added whether or not the course lookups succeeded.
            mapAmp.put("Age", AgeUtil.getAge());
            try {
                mapAmp.put("Category", data.data.courses.get(curIndex).cat);
            } catch (IndexOutOfBoundsException e){
            }

            AnalyticsTracker.getInstance().trackEvent("Lesson View",mapAmp);
        }
    }

    public void reportUnitShareDialogAmplitude(String unitId) {
        Map<String,Object> map = new HashMap<>();
        map.put("Unit ID", unitId);
        AnalyticsTracker.getInstance().trackEvent("Unit Unlock Share Dialog",map);
    }

    /**
     * Uses the same State mapping as reportLessonViewAmplitude, but for the course at
     * data.data.courseindex and without Age; the ID and Category lookups are not wrapped in try
     * blocks. The Lesson Complete counter is incremented before the event is tracked.
     */
    public void reportLessonCompleteAmplitude(UnitDataTemplate data) {
        if(data.data != null) {
            Map<String,Object> mapAmp = new HashMap<>();
            mapAmp.put("Unit ID", data.data._id);
            mapAmp.put("ID", data.data.courses.get(data.data.courseindex)._id);
            String s=null;
            try {
                s = data.data.courses.get(data.data.courseindex).status;
            } catch (Exception e){
            }
            if (s == null) s = "";
            if (s.equalsIgnoreCase("locked")) {
                mapAmp.put("State","locked");
            } else if (s.equalsIgnoreCase("available") || s.equalsIgnoreCase("unavailable")) {
                mapAmp.put("State","current");
            } else if (s.equalsIgnoreCase("completed")) {
                mapAmp.put("State","completed");
            }
            mapAmp.put("Category", data.data.courses.get(data.data.courseindex).cat);

            AnalyticsTracker.getInstance().increment("Lesson Complete");
            AnalyticsTracker.getInstance().trackEvent("Lesson Complete",mapAmp);
        }
    }

    /**
     * Requests the course recommendation for the chosen baby id from UserInfoManager. Errors are
     * ignored, and the view is called only on a result while it is still alive.
     */
    public void requestRecommendCourse(){
        mUnitView.get().getSubscriptions().add(ApiClient.getInstance().apiService()
                .getRecommendCourse(UserInfoManager.getInstance().getChosenBabyId())
                .subscribeOn(Schedulers.io())
                .unsubscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(
                        new Subscriber() {
                            @Override
                            public void onNext(Object o) {
                                handleRecommendCourse((RecommendCoursePopTemplete) o);
                            }

                            private void handleRecommendCourse(RecommendCoursePopTemplete recommendCourseTemplete) {
                                if (mUnitView.get() != null)
                                    mUnitView.get().onRecommendCourseSuccess(recommendCourseTemplete);
                            }

                            @Override
                            public void onCompleted() {}

                            @Override
                            public void onError(Throwable e) {

                            }
                        }
                ));
    }
}
