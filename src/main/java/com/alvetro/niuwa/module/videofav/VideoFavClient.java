/*
 * Singleton that uploads locally stored video favourite records to the server at most once per
 * interval and empties the local table once the server answers. checkReportVideoFavToServer
 * compares a time kept in preferences with the current time and then calls reportFavDataToServer.
 * That method reads all rows through VideoFavDataBaseHelper, wraps them as JSON, posts them on the
 * io scheduler and observes the result on the main thread. Every request is added to one shared
 * CompositeSubscription field.
 */
package com.alvetro.niuwa.module.videofav;

import android.text.TextUtils;

import com.alvetro.niuwa.AppContext;
import com.alvetro.niuwa.common.util.DateUtils;
import com.alvetro.niuwa.common.util.PrefsUtils;
import com.alvetro.niuwa.common.util.RxUtils;
import com.alvetro.niuwa.common.util.xutils.CollectionUtils;
import com.alvetro.niuwa.logic.network.ApiClient;
import com.alvetro.niuwa.logic.network.JsonHelper;
import com.alvetro.niuwa.logic.network.json.VideoFavInfoTemp;
import com.alvetro.niuwa.logic.network.json.VideoFavReportTemp;
import com.alvetro.niuwa.logic.network.body.JsonRequestBodies;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

import okhttp3.RequestBody;

import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;
import rx.subscriptions.CompositeSubscription;

/**
 * 视频收藏 Manager
 */

public class VideoFavClient {

    public static final String TAG = VideoFavClient.class.getSimpleName();
    /**
     * Created eagerly when the class loads, so getInstance needs no locking.
     */
    private static VideoFavClient mInstance = new VideoFavClient();
    private CompositeSubscription mSubscriptions;

    private VideoFavClient() {
        init();
    }

    public static VideoFavClient getInstance() {
        return mInstance;
    }

    private void init() {

    }


    /**
     * The field is passed through RxUtils.ensureSubscriber on every call and replaced by its
     * result, so requests are added to whatever that helper returns rather than to the raw field.
     */
    private CompositeSubscription getSubscriptions() {
        mSubscriptions = RxUtils.ensureSubscriber(mSubscriptions);
        return mSubscriptions;
    }

    public void checkReportVideoFavToServer() {

        // A stored time that cannot be parsed throws into the catch below, which ends the check
        // without reporting or rewriting the time.
        try {
            // The same pattern both writes and parses the stored time, so the two must stay in
            // step.
            SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            String PrevouTimeStr = PrefsUtils.getString("LAST_REPORT_SERVER_FAV_TIME", null);

            // First run: only the current time is stored and nothing is reported, so the first
            // upload waits a full interval.
            if (TextUtils.isEmpty(PrevouTimeStr)) {
                PrefsUtils.putStringSync("LAST_REPORT_SERVER_FAV_TIME", simpleDateFormat.format(new Date()));
            } else {
                Date previewDate = simpleDateFormat.parse(PrevouTimeStr);
                Date currentDate = new Date();
                if(DateUtils.isMoreThanOneDayApart(previewDate, currentDate)) {
                    // The new time is saved before reporting, so an empty table or a failed post
                    // still waits for the next interval before another attempt.
                    PrefsUtils.putStringSync("LAST_REPORT_SERVER_FAV_TIME", simpleDateFormat.format(new Date()));

                    reportFavDataToServer();
                }
            }


        } catch (Exception ex) {

        }

    }

    private void reportFavDataToServer() {
        List<VideoFavInfoTemp> favs = VideoFavDataBaseHelper.getDatabaseHelper(AppContext.getContext()).selectVideoFavData();
        // A null result (failed read) or an empty list skips the request entirely.
        if (CollectionUtils.isEmpty(favs)) {
            return;
        }

        // generateBody runs synchronously here, so the rows are captured before the observable is
        // subscribed.
        getSubscriptions().add(ApiClient.getInstance().apiService()
                .postFav(generateBody(favs))
                .subscribeOn(Schedulers.io())
                .unsubscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<Void>() {
                    // Completion and error both hand the whole shared CompositeSubscription to
                    // RxUtils.unsubscribeSafely, not only this request's subscription.
                    @Override
                    public void onCompleted() {
                        RxUtils.unsubscribeSafely(mSubscriptions);
                    }

                    @Override
                    public void onError(Throwable e) {
                        RxUtils.unsubscribeSafely(mSubscriptions);
                    }

                    @Override
                    public void onNext(Void aVoid) {
                        // Local rows are deleted only in onNext, so an error leaves them in place
                        // for the next report.
                        clearLocalFavData(aVoid);
                    }

                    public void clearLocalFavData(Void aVoid) {
                        //add code delete local data
                        VideoFavDataBaseHelper.getDatabaseHelper(AppContext.getContext()).clearData();
                    }
                }));
    }

    /**
     * Wraps the list in a VideoFavReportTemp under its fav field, serialises it with JsonHelper
     * and turns the string into a JSON request body.
     */
    private RequestBody generateBody(List<VideoFavInfoTemp> favs) {
        VideoFavReportTemp videoFavReportTemp = new VideoFavReportTemp();
        videoFavReportTemp.fav = favs;
        String json = JsonHelper.toJson(videoFavReportTemp);
        RequestBody body = JsonRequestBodies.toJsonBody(json);
        return body;
    }

    public void removePrefKeyVideoFav() {
        PrefsUtils.removeKey("LAST_REPORT_SERVER_FAV_TIME");
    }

    /**
     * The rows are read and the post is built synchronously before the table is cleared and the
     * time key removed, so the upload still carries the data. Afterwards the next check behaves as
     * a first run.
     */
    public void reportServerAndClearDataAfterLoginOut() {
        //1 report data 2 clear db delete pref
        reportFavDataToServer();
        VideoFavDataBaseHelper.getDatabaseHelper(AppContext.getContext()).clearData();
        removePrefKeyVideoFav();
    }
}
