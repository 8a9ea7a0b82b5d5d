/*
 * Callbacks MainPresenter uses to reach the main screen: the view supplies a context and the
 * CompositeSubscription that holds the presenter's network calls, and it receives the start mode,
 * APK download state and update prompts.
 */
package com.alvetro.niuwa.module.mainentrance.presenter;

import android.content.Context;

import com.alvetro.niuwa.logic.network.json.GlobeTemplate;

import java.util.ArrayList;

import rx.subscriptions.CompositeSubscription;

public interface MainView {

    /**
     * Must return an Activity, because letUserManuallyLogin casts it.
     */
    Context getContext();
    CompositeSubscription getSubscriptions();
    void normalStart();
    void newStart();
    void updateStart();
    void onDataMigration();

    void onFinishMigration();

    void onFinishUserMigration();

    void showApkDownloadProgress();
    void updateApkDownloadProgress(int progress);
    void apkDownloadFailed();
    void apkDownloadComplete(String path);

    void handleUpdate(String updateUrl, ArrayList<String> updateMessage);
    void showRedDot();
    void hideRedDot();
    void showRecommendRedDot(boolean show);
    void showTreasure(GlobeTemplate.Treasure treasureResponse);

    void setYouzanSharePrefix(ArrayList<String> strings);
}
