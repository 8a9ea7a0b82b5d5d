/*
 * Presenter that fetches a lesson for the chosen baby and hands it to its MCPhonicsDetailUi.
 * onCreate stores a fallback lesson id. requestServer and onRefresh share one request path and
 * differ only in which UI method receives the result.
 */
package com.alvetro.niuwa.module.mcphonics.detail;

import android.os.Bundle;
import android.text.TextUtils;

import com.alvetro.niuwa.common.base.BasePresenter;
import com.alvetro.niuwa.logic.login.UserInfoManager;
import com.alvetro.niuwa.logic.network.ApiClient;
import com.alvetro.niuwa.logic.network.json.Lessons;
import com.alvetro.niuwa.logic.network.json.LessonsTemplate;

import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

/**
 * Loads one lesson with its sub-lessons for the current baby.
 */
public class MCPhonicsDetailPresenter extends BasePresenter<MCPhonicsDetailUi> {

    /**
     * The fallback id from the arguments; it stays null when onCreate gets no arguments.
     */
    private String mLessonId;

    /**
     * Takes the lesson id from the screen's arguments ("id"); it is loaded when a request names no
     * lesson.
     */
    public void onCreate(Bundle arguments) {
        if (arguments != null) {
            mLessonId = arguments.getString("id");
        }
    }

    public void requestServer(String id) {
        // First load: the result goes to showData.
        requestLesson(id, false);
    }

    /**
     * Loads the lesson again, for instance after a sub-lesson has ended; the result goes to
     * onRefreshSuccess.
     */
    public void onRefresh(String id) {
        requestLesson(id, true);
    }

    /**
     * A failed request, or one without lesson data, leaves the screen as it is.
     */
    private void requestLesson(String id, final boolean refresh) {
        // An empty or null id falls back to mLessonId, so after onCreate with id "12",
        // requestServer(null) loads lesson 12.
        String lessonId = TextUtils.isEmpty(id) ? mLessonId : id;
        // The request runs on the io scheduler and its result arrives on the main thread, where
        // the UI may be touched; the subscription is kept in getSubscription().
        getSubscription().add(ApiClient.getInstance().apiService()
                .fetchLessons(lessonId, UserInfoManager.getInstance().getChosenBabyId())
                .subscribeOn(Schedulers.io()).unsubscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<LessonsTemplate>() {
                    @Override
                    public void onCompleted() {
                    }

                    @Override
                    public void onError(Throwable e) {
                    }

                    @Override
                    public void onNext(LessonsTemplate template) {
                        Lessons lesson = template == null ? null : template.data;
                        // getUi() may be null by the time the response arrives, and the result is
                        // then dropped.
                        if (lesson == null || getUi() == null) {
                            return;
                        }
                        // refresh is fixed when the request is made, so a reload always answers
                        // onRefreshSuccess, even while a first load is still pending.
                        if (refresh) {
                            getUi().onRefreshSuccess(lesson);
                        } else {
                            getUi().showData(lesson);
                        }
                    }
                }));
    }
}
